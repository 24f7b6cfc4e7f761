package com.drabenex.xmediator.core.domain.banner

/**
 * Either no auto-refresh at all, or a refresh interval held as a Long count of milliseconds.
 */
sealed class AutorefreshTime {
    object Never : AutorefreshTime()
    class Milliseconds(val value: Long) : AutorefreshTime()
}
