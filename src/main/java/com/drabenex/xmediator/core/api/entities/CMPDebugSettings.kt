package com.drabenex.xmediator.core.api.entities

/**
 * UMP SDK Device settings with testing purposes or not.
 */
public data class CMPDebugSettings(
    public val cmpDebugGeography: CMPDebugGeography? = null
) {

    /**
     * Prints the subtype name, for example cmpDebugGeography=EEA, or null when unset.
     */
    override fun toString(): String =
        "CMPDebugSettings(cmpDebugGeography=${cmpDebugGeography?.let { it::class.simpleName }})"
}
