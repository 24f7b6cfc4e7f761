/*
 * Parses a consent string, then answers per-vendor queries against it.
 */
package com.drabenex.xmediator.consent.domain

internal interface ConsentDecoder {
    fun setConsent(consent: String?)
    fun hasConsent(vendorId: Int): Boolean?
}
