package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.stubs.server.MediationServerStandIn

/** Records the per-instance listener callbacks of an interstitial, rewarded or banner ad, in order. */
class FullscreenRecorder : Interstitial.Listener, Rewarded.Listener, Banner.Listener {
    val events = mutableListOf<String>()
    var loadResult: LoadResult? = null
    var impression: ImpressionData? = null

    override fun onLoaded(loadResult: LoadResult) { this.loadResult = loadResult; events += "loaded" }
    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { this.loadResult = loadResult; events += "failedToLoad $loadError" }
    override fun onShowed() { events += "showed" }
    override fun onFailedToShow(showError: ShowError) { events += "failedToShow $showError" }
    override fun onImpression(impressionData: ImpressionData) { impression = impressionData; events += "impression" }
    override fun onClicked() { events += "clicked" }
    override fun onDismissed() { events += "dismissed" }
    override fun onEarnedReward() { events += "reward" }
}

/** The full-screen ad the network put over [activity]: a tap on it, then its close control. */
fun tapAndCloseFullScreenAd(activity: Activity) {
    val close = find(activity.window.decorView) { it.contentDescription == "close" }!!
    (close.parent as View).performClick()
    close.performClick()
}

fun find(view: View, predicate: (View) -> Boolean): View? =
    if (predicate(view)) view
    else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), predicate) } }

/** The notifier events the server received, by name (they are posted concurrently: their order is not kept). */
val MediationServerStandIn.notifiedEvents: Set<String>
    get() = requests.eventNames()

/** The notifier events the server received for one waterfall, by its lifecycle id. */
fun MediationServerStandIn.notifiedEvents(lifecycleId: String): Set<String> =
    requests.filter { it.body?.get("lifecycle_id")?.asString == lifecycleId }.eventNames()

private fun List<MediationServerStandIn.ReceivedRequest>.eventNames(): Set<String> =
    mapNotNull { it.path.substringAfter("/xmediator/waterfall/", "").ifEmpty { null } }.toSet()
