/*
 * Turns a Consent into AdMob network extras. An explicit false hasUserConsent adds "npa", and
 * doNotSell adds "rdp" and also stores "gad_rdp" in the activity's private preferences. A reset
 * without doNotSell removes that stored key. The builder extension attaches the bundle only when
 * something was written.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.drabenex.xmediator.mediation.google_ads.domain.entities.Consent
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import java.lang.ref.WeakReference

/**
 * A null hasUserConsent writes nothing, the same as true.
 */
private fun Bundle.setNonPersonalizedFlag(hasUserConsent: Boolean?) = apply {
    hasUserConsent?.let {
        if (it.not()) {
            putString("npa", "1")
        }
    }
}
/**
 * doNotSell wins over reset. If the activity has been collected, only the bundle entry is written.
 */
private fun Bundle.applyRestrictedDataProcessing(
    doNotSell: Boolean?,
    activityRef: WeakReference<Activity>,
    reset: Boolean?,
) = apply {
    if (doNotSell == true) {
        putInt("rdp", 1)
        activityRef.get()?.getPreferences(Context.MODE_PRIVATE)?.edit()?.putInt("gad_rdp", 1)?.apply()
    } else if (reset == true) {
        activityRef.get()?.getPreferences(Context.MODE_PRIVATE)?.edit()?.remove("gad_rdp")?.apply()
    }
}

fun AdRequest.Builder.addConsent(activityRef: WeakReference<Activity>, consent: Consent) = apply {
    val consentBundle = Bundle()
    consentBundle.addConsent(consent, activityRef)
    // Consent true with doNotSell and reset null leaves the bundle empty, so no extras are
    // attached.
    if (consentBundle.isEmpty.not()) {
        addNetworkExtrasBundle(AdMobAdapter::class.java, consentBundle)
    }
}

fun Bundle.addConsent(consent: Consent, activityRef: WeakReference<Activity>) {
    setNonPersonalizedFlag(consent.hasUserConsent)
        .applyRestrictedDataProcessing(consent.doNotSell, activityRef, consent.reset)
}
