/*
 * App lifecycle states, plus an UNKNOWN fallback value.
 */
package com.drabenex.android.xmediator.device_properties.domain

enum class LifecycleStatus {
    CREATED,
    RESUMED,
    PAUSED,
    UNKNOWN
}
