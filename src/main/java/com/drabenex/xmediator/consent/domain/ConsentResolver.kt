/*
 * Read side of consent: the current raw strings, the GDPR flag and per-vendor consent checks.
 */
package com.drabenex.xmediator.consent.domain

interface ConsentResolver {
    val tcString: String?
    val acString: String?
    val gdprApplies: Int
    val usPrivacyString: String?
    fun hasTcConsent(vendorId: Int): Boolean?
    fun hasAcConsent(vendorId: Int): Boolean?
    fun init()
}
