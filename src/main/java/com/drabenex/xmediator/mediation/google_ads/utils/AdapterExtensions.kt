/*
 * Helpers that send one ad event to a listener, or log a warning through GoogleLogger when that
 * listener is null, plus builders for Google log messages. Load events go to loadListener, show
 * events to the show listener found on a Showable or BannerAdapter, and rewards to rewardListener.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

// Banners carry their show listener without being Showable
private val Loadable.adapterShowListener: AdapterShowListener?
    get() = (this as? Showable)?.showListener ?: (this as? BannerAdapter)?.showListener

/**
 * The elvis branch runs only for a null receiver, because notify returns Unit, which is never
 * null. A present listener is called and nothing is logged.
 */
private fun <T : Any> T?.notifyOrLog(event: String, logger: GoogleLogger, notify: T.() -> Unit) {
    this?.notify() ?: logger.warning { "No listener to notify $event" }
}

/**
 * creativeId defaults to null, so callers without one still report the load.
 */
fun Loadable.notifyOnLoadedOrLog(creativeId: String? = null, logger: GoogleLogger) =
    loadListener.notifyOrLog("onLoaded", logger) { onLoaded(creativeId) }

fun Loadable.notifyOnFailedToLoadOrLog(error: AdapterLoadError, logger: GoogleLogger) =
    loadListener.notifyOrLog("onFailedToLoad", logger) { onFailedToLoad(error) }

fun Loadable.notifyOnShowedOrLog(logger: GoogleLogger) =
    adapterShowListener.notifyOrLog("onShowed", logger) { onShowed() }

/**
 * The error reaches the listener unchanged; with no show listener it is dropped and only the event
 * name is logged.
 */
fun Loadable.notifyOnFailedToShowOrLog(error: AdapterShowError, logger: GoogleLogger) =
    adapterShowListener.notifyOrLog("onFailedToShow", logger) { onFailedToShow(error) }

fun Loadable.notifyOnClickedOrLog(logger: GoogleLogger) =
    adapterShowListener.notifyOrLog("onClicked", logger) { onClicked() }

fun Loadable.notifyOnDismissedOrLog(logger: GoogleLogger) =
    adapterShowListener.notifyOrLog("onDismissed", logger) { onDismissed() }

fun Loadable.notifyOnNetworkImpressionOrLog(logger: GoogleLogger) =
    adapterShowListener.notifyOrLog("onNetworkImpression", logger) { onNetworkImpression() }

fun RewardedAdapter.notifyOnEarnRewardOrLog(logger: GoogleLogger) =
    rewardListener.notifyOrLog("onEarnReward", logger) { onEarnReward() }

fun buildAdFailedToLoadMessage(adError: LoadAdError, loadParams: GoogleLoadParams): String =
    "onAdFailedToLoad adunit: ${loadParams.adunitId}, code: ${adError.code}, message: ${adError.message}"

fun buildOnAdLoadedMessage(responseInfo: ResponseInfo?): String = "onAdLoaded ${responseInfo.toSingleLineString()}"

fun buildOnAdFailedToShowFullScreenContentMessage(adError: AdError): String =
    "onAdFailedToShowFullScreenContent code: ${adError.code}, message: ${adError.message}"

/**
 * Works on a null receiver too, giving "null". A multi-line dump like "a\n  b" becomes "a b", with
 * each line trimmed.
 */
fun ResponseInfo?.toSingleLineString(): String = toString().lines().joinToString(separator = " ") { it.trim() }
