package com.drabenex.xmediator.testing

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.FullscreenRecorder
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.find
import com.drabenex.xmediator.core.api.tapAndCloseFullScreenAd
import com.drabenex.xmediator.stubs.server.MediationServerStandIn
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog

/** The SDK initialized once against the server JSON [config], shared by the tests of one class (they share one JVM). */
class SharedSdk(config: String) {
    private var initActivity: Activity? = null
    /**
     * Lazy: the server, the init activity and SDK initialization happen once per instance, on
     * first use of any member.
     */
    private val started by lazy {
        val server = SdkHost.startServer(config)
        initActivity = SdkHost.launchActivity()
        // The second element is non-null because initialize waits for the mediation callback by
        // default.
        server to SdkHost.initialize(initActivity!!).second!!
    }

    val server: MediationServerStandIn
        get() = started.first

    /**
     * The one resumed activity of a test (the stand-ins show their ads over it): Robolectric gives each test a new
     * application, so each test launches its own; the first one gets the activity the SDK was initialized with.
     */
    fun launchActivity(): Activity = started.let { initActivity?.also { initActivity = null } ?: SdkHost.launchActivity() }

    /** What the mediation callback reported for the partner [name]. */
    fun network(name: String): NetworkInitResult = started.second.networks.single { it.name == name }
}

/** The one bid that the waterfall request of [placementId] carried. */
fun MediationServerStandIn.prebid(placementId: String): JsonObject =
    requests.single { it.path == "/xmediator/waterfall" && it.body!!["placement_id"].asString == placementId }
        .body!!.getAsJsonArray("prebids").single().asJsonObject

/** Asserts that the waterfall's only instance, [instanceId], loaded. */
fun assertLoadedFrom(instanceId: String, loadResult: LoadResult?) =
    assertEquals(instanceId, (loadResult!!.instances.single() as InstanceResult.Success).information.id)

/** Asserts that the waterfall's first instance [failedId] failed with [error] and its second, [loadedId], loaded. */
fun assertFellThrough(loadResult: LoadResult?, failedId: String, error: InstanceError, loadedId: String) {
    // Destructuring takes the first two instances. Any further ones are ignored, and fewer than
    // two throws.
    val (failed, loaded) = loadResult!!.instances
    // Id and error are compared as one string, so a failing assertion shows both.
    assertEquals("$failedId: $error", "${failed.information.id}: ${(failed as InstanceResult.Failure).error}")
    assertEquals(loadedId, (loaded as InstanceResult.Success).information.id)
}

/**
 * Loads the [placementId]'s interstitial (or rewarded ad), and once it is loaded shows it on [activity] and lets
 * [tapAndClose] click and close it; returns the recorded callbacks once it is dismissed.
 */
fun showFullscreen(
    activity: Activity,
    placementId: String,
    rewarded: Boolean = false,
    tapAndClose: () -> Unit = { tapAndCloseFullScreenAd(activity) },
): FullscreenRecorder {
    val recorder = FullscreenRecorder()
    // Either branch creates the ad, sets the listener, starts the load and yields a closure that
    // shows it later.
    val show: () -> Unit = if (rewarded) {
        Rewarded.create(activity, placementId).apply { listener = recorder; load() }.let { { it.show(activity) } }
    } else {
        Interstitial.create(activity, placementId).apply { listener = recorder; load() }.let { { it.show(activity) } }
    }
    // The first event decides what happens. Only a lone "loaded" goes on to show; anything else
    // returns the recorder as is.
    SdkHost.awaitMain { recorder.events.isNotEmpty() }
    if (recorder.events == listOf("loaded")) {
        show()
        // tapAndClose only runs after "showed", so it acts on the ad that is on screen.
        SdkHost.awaitMain { "showed" in recorder.events }
        tapAndClose()
        // The recorder is returned after "dismissed", so its events cover the whole show.
        SdkHost.awaitMain { "dismissed" in recorder.events }
    }
    return recorder
}

/** Loads a phone banner of [placementId]; once loaded puts it on screen, waits for its impression and clicks it. */
fun showBanner(activity: Activity, placementId: String): FullscreenRecorder {
    val recorder = FullscreenRecorder()
    val banner = Banner.create(activity, placementId, Banner.Size.Phone).apply { listener = recorder; load() }
    SdkHost.awaitMain { recorder.events.isNotEmpty() }
    if (recorder.events == listOf("loaded")) {
        // at the bottom, clear of the action bar, where the viewability tracker counts it as on screen
        activity.findViewById<ViewGroup>(android.R.id.content).addView(banner.view, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        // The click waits for the impression, which only comes once the banner is attached on
        // screen.
        SdkHost.awaitMain { recorder.impression != null }
        // Clicks the first view with a click listener in the banner's tree. The !! fails the test
        // if there is none.
        find(banner.view) { it.hasOnClickListeners() }!!.performClick()
        SdkHost.awaitMain { "clicked" in recorder.events }
    }
    return recorder
}

/** A full-screen ad shown as a dialog (Google Mobile Ads): a tap on its content, then its "Close" button. */
fun tapAndCloseDialog() {
    // Uses the most recent dialog, so the ad's dialog must be the last one opened.
    val content = ShadowDialog.getLatestDialog().window!!.decorView
    // The content tap skips Buttons so it cannot hit Close first. The Button click that follows
    // closes the ad.
    find(content) { it.hasOnClickListeners() && it !is Button }!!.performClick()
    find(content) { it is Button }!!.performClick()
}
