/*
 * Source of stored consent values that reports them to a registered listener.
 */
package com.drabenex.xmediator.consent.domain

interface ConsentReader {
    fun init()
    fun setConsentListener(consentListener: ConsentListener)
}
