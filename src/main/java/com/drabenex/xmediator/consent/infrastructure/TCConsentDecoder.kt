/*
 * Keeps the most recently decoded IAB TCF consent string and answers per-vendor consent checks
 * against it. Before any setConsent call, and after null or undecodable input, hasConsent returns
 * null rather than false, so callers can tell that consent is unknown apart from consent being
 * denied.
 */
package com.drabenex.xmediator.consent.infrastructure

import com.drabenex.xmediator.consent.consent
import com.drabenex.xmediator.consent.domain.ConsentDecoder
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.iabtcf.decoder.TCString
import com.iabtcf.exceptions.TCStringDecodeException

internal class TCConsentDecoder : ConsentDecoder {
    private var tcString: TCString? = null

    /**
     * Returns null when no string is held. A decode error raised while reading the vendor set is
     * logged and also mapped to null.
     */
    override fun hasConsent(vendorId: Int): Boolean? = try {
        tcString?.vendorConsent?.contains(vendorId)
    } catch (e: TCStringDecodeException) {
        XMediatorLogger.error(Category.consent) { "Error getting vendor id consent status ${e.message}" }
        null
    }

    override fun setConsent(consent: String?) {
        if (consent == null) {
            tcString = null
            return
        }
        try {
            tcString = TCString.decode(consent)
        } catch (e: Throwable) {
            // Clearing on failure means consent from an earlier string is never consulted after a
            // bad update.
            tcString = null
            XMediatorLogger.error(Category.consent) { "Error decoding TCF consent with error ${e.message} and consent $consent" }
        }
    }
}
