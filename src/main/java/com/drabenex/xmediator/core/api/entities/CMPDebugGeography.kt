package com.drabenex.xmediator.core.api.entities

/**
 * For testing purposes, you can force a UMP SDK (CMP) debug Geography to EEA or non-EEA.
 * You can even set by default as disabled.
 */
public sealed class CMPDebugGeography (public val value: Int) {
    public companion object {
        /**
         * Any value other than 1 or 2, including 0 and negatives, maps to Disabled, so unknown
         * input never turns debugging on.
         */
        public fun from(value: Int): CMPDebugGeography = when (value) {
            1 -> EEA
            2 -> NotEEA
            else -> Disabled
        }
    }

    /** Debugging is disabled. */
    public object Disabled: CMPDebugGeography(0)

    /** Geography appears as in EEA for debug devices. */
    public object EEA: CMPDebugGeography(1)

    /** Geography appears as out of EEA for debug devices. */
    public object NotEEA: CMPDebugGeography(2)
}
