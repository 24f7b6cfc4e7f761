package com.drabenex.android.xmediator.device_properties.domain

/** An enum representing levels of information available. */
enum class InfoLevel {
    /** No flag is set. */
    UNSET,

    /** Fetch information up to **Low**. */
    LOW,

    /** Fetch information up to **Medium**. */
    MEDIUM,

    /** Fetch information up to **High**. */
    HIGH
}
