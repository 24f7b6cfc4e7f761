/*
 * Callbacks through which a reader pushes each updated consent value to its subscriber.
 */
package com.drabenex.xmediator.consent.domain

interface ConsentListener {
    fun onUpdatedTcString(consent: String?)
    fun onUpdatedAcConsent(consent: String?)
    fun onUpdatedGdprApplies(applies: Int)
    fun onUpdatedUsPrivacy(consent: String?)
}
