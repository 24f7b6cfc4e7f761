/*
 * Builds the AdRequest for a Google load. The request agent, consent extras and auction id go onto
 * the shared builder first. The ad string is then fetched from a URL, taken inline, or skipped,
 * and the built request or an error goes to the callback. resolve is the entry point that keeps
 * this order, so the extras are always set before any build call.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.domain.AdStringService
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import java.lang.ref.WeakReference

internal class AdRequestResolver(
    private val adStringService: AdStringService,
    private val loadParams: GoogleLoadParams,
    private val activityRef: WeakReference<Activity>,
    private val adRequestBuilder: AdRequest.Builder = AdRequest.Builder(),
) {
    private fun applyConsentExtras() {
        adRequestBuilder.setRequestAgent(loadParams.mediationName)
        val consentBundle = Bundle().apply {
            addConsent(loadParams.consent, activityRef)
            loadParams.auctionId?.let { putString("placement_req_id", it) }
        }
        // The auction id shares the consent bundle, so unlike the builder extension this attaches
        // the bundle even when it is empty.
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, consentBundle)
    }

    private fun resolveAdStringUrl(adStringUrl: String, onResult: (Either<AdapterLoadError, AdRequest>) -> Unit) {
        // The request is built only inside the service callback, after a successful fetch. Until
        // then onResult is not called.
        adStringService.getAdString(adStringUrl) { result ->
            onResult(
                when (result) {
                    is Either.Success -> {
                        adRequestBuilder.setAdString(result.value)
                        success(adRequestBuilder.build())
                    }
                    is Either.Error -> {
                        // Any fetch failure becomes RequestFailed with code 100101, carrying the
                        // service error's message as the reason.
                        error(AdapterLoadError.RequestFailed(100101, reason = result.error.message))
                    }
                },
            )
        }
    }

    private fun applyAdString(adString: String, onResult: (Either<AdapterLoadError, AdRequest>) -> Unit) {
        adRequestBuilder.setAdString(adString)
        onResult(success(adRequestBuilder.build()))
    }

    fun resolve(onResult: (Either<AdapterLoadError, AdRequest>) -> Unit) {
        applyConsentExtras()
        val adStringUrl = loadParams.adStringUrl
        val adString = loadParams.adString
        // adStringUrl takes priority, so when both are set the inline adString is ignored. With
        // neither set, the request is built with consent extras only.
        when {
            adStringUrl != null -> resolveAdStringUrl(adStringUrl, onResult)
            adString != null -> applyAdString(adString, onResult)
            else -> onResult(success(adRequestBuilder.build()))
        }
    }
}
