package com.drabenex.android.xmediator.device_properties.domain

/**
 * Whether the app is currently in the foreground or background.
 */
enum class AppVisibility {
    /** App in the background. */
    BACKGROUND,

    /** App in the foreground. */
    FOREGROUND,

    /** State cannot be known. */
    UNKNOWN
}
