/*
 * Parses an additional-consent string of the form version~ids and answers whether a vendor id
 * appears in its dot-separated id list.
 */
package com.drabenex.xmediator.consent.infrastructure

import com.drabenex.xmediator.consent.consent
import com.drabenex.xmediator.consent.domain.ConsentDecoder
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ACConsentDecoder : ConsentDecoder {

    private var version: String? = null
    private var userConsentedList: List<String>? = null

    override fun hasConsent(vendorId: Int): Boolean? {
        return userConsentedList?.contains(vendorId.toString())
    }

    /**
     * Example: '2~1.35.41' gives version '2' and list [1, 35, 41], so hasConsent(35) is true and
     * hasConsent(7) is false. Both '3~1.2' and '2' alone leave the list null, so hasConsent
     * returns null. A null input clears both fields.
     */
    override fun setConsent(consent: String?) {
        if (consent == null) {
            version = null
            userConsentedList = null
            return
        }
        val parts = consent.split("~")
        if (parts.isNotEmpty()) {
            version = parts[0]
            // The list is reset first, so an unsupported or id-less string never keeps the
            // previous list.
            userConsentedList = null
            if (isSupportedVersion() && parts.size > 1) {
                extractAC(parts)
            }
        } else {
            XMediatorLogger.error(Category.consent) {
                "Error decoding AC consent: $consent"
            }
        }
    }

    private fun isSupportedVersion() = version == "1" || version == "2"

    private fun extractAC(parts: List<String>) {
        val rawAC = parts[1]
        val userConsentedList = rawAC.split(".")
        this.userConsentedList = userConsentedList
    }
}
