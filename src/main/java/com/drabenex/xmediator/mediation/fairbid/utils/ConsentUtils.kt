/*
 * Pushes a Consent into FairBid's UserInfo, logs a vendor's TCF consent, and builds that Consent
 * from the core ConsentConfiguration. configConsent sets only non-null fields, so unknown values
 * leave the SDK's state as it was.
 */
package com.drabenex.xmediator.mediation.fairbid.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Consent
import com.fyber.fairbid.user.UserInfo
import com.weldedor.android.xmediator.core.api.ConsentUtils

/**
 * Keeps the first Consent given to configConsent; later calls never replace it.
 */
var lastConsent: Consent? = null

internal fun configConsent(consent: Consent, context: Context) {
    if (lastConsent == null) {
        lastConsent = consent
    }

    consent.consentString?.let {
        XMediatorLogger.debug(Category.fairBid) { "Setting not null consent string" }
        // 3.59.0 has no TCF-string setter; the SDK reads the CMP's stored IABTCF_TCString itself
    }

    consent.hasUserConsent?.let {
        UserInfo.setGdprConsent(it, context)
    }

    // Only the third character of the US privacy string follows doNotSell; the other characters
    // are fixed.
    consent.doNotSell?.let {
        val value = if (it) {
            "1-Y-"
        } else {
            "1-N-"
        }
        UserInfo.setIabUsPrivacyString(value, context)
    }

    // Logging happens only when the companion vendorId is set.
    Consent.vendorId?.let {
        logConsent(it)
    }
}

private fun logConsent(vendorId: Int?) {
    val log =
        StringBuilder("Consent status of vendorId:").apply {
            vendorId?.let { vendorId ->
                append(" $vendorId")
                // A null result leaves the log with just the vendor id.
                val value = ConsentUtils.hasTcConsent(vendorId)
                if (value != null) {
                    append(" with value: $value")
                }
            }
        }

    XMediatorLogger.debug(Category.fairBid) { log.toString() }
}

internal fun ConsentConfiguration.toConsent(): Consent = Consent(
    hasUserConsent = hasUserConsent,
    doNotSell = doNotSell,
    isChildDirected = isChildDirected,
    economicArea = economicArea,
    consentString = if (Consent.isConsentResolverEnabled == true) {
        ConsentUtils.getTcString()
    } else {
        null
    }
)
