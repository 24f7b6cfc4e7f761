package com.drabenex.xmediator.core.api.entities

import androidx.annotation.Keep

@Keep
/**
 * Representation of user consent.
 * @property hasUserConsent If user has provided consent, pass this information here.
 * @property doNotSell If the user has opted out of having their data sold, pass this information here.
 * @property isChildDirected If the user is under the age of consent or not. It is true if the user is under the age of consent.
 * @property isCMPAutomationEnabled If true, user will show up the native ConsentForm to get consent information. If false you need to handle that information and send it to us through hasUserConsent, doNotSell and isChildDirected properties.
 * @param cmpDebugSettings Representation of device settings for UMP testing purposes.
 */
public class ConsentInformation(
    public val hasUserConsent: Boolean? = null,
    public val doNotSell: Boolean? = null,
    public val isChildDirected: Boolean? = null,
    public val isCMPAutomationEnabled: Boolean = false,
    public val cmpDebugSettings: CMPDebugSettings? = null
) {

    /**
     * Equality compares only the four consent flags, so two instances that differ only in
     * cmpDebugSettings are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConsentInformation

        if (hasUserConsent != other.hasUserConsent) {
            return false
        }
        if (doNotSell != other.doNotSell) {
            return false
        }
        if (isChildDirected != other.isChildDirected) {
            return false
        }
        if (isCMPAutomationEnabled != other.isCMPAutomationEnabled) {
            return false
        }

        return true
    }

    /**
     * Hashes the same four fields as equals, so equal instances always hash alike. The three
     * nullable flags are summed, with null counting as 0, before the final multiply by 31.
     */
    override fun hashCode(): Int {
        var result = hasUserConsent?.hashCode() ?: 0
        result += (doNotSell?.hashCode() ?: 0)
        result += (isChildDirected?.hashCode() ?: 0)
        result = 31 * result + isCMPAutomationEnabled.hashCode()
        return result
    }

    /**
     * Unlike equals and hashCode, the text also includes cmpDebugSettings.
     */
    override fun toString(): String {
        return (
            "[" +
                "hasUserConsent=$hasUserConsent, " +
                "doNotSell=$doNotSell, " +
                "isChildDirected=$isChildDirected, " +
                "isCMPAutomationEnabled=$isCMPAutomationEnabled, " +
                "cmpDebugSettings=$cmpDebugSettings" +
                "]"
            )
    }
}
