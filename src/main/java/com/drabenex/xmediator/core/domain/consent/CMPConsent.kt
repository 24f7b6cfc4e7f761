/*
 * Holds consent values from a consent platform, each of which may be null; empty() builds one with
 * every field set to null.
 */
package com.drabenex.xmediator.core.domain.consent

data class CMPConsent(
    val gdprApplies: Int?,
    val tcString: String?,
    val usPrivacyString: String?,
    val acString: String?,
) {
    companion object {
        fun empty() = CMPConsent(
            gdprApplies = null,
            tcString = null,
            usPrivacyString = null,
            acString = null
        )
    }
}
