package com.drabenex.xmediator.example

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.example.ExampleActivity.Companion.say
import com.drabenex.xmediator.stubs.server.MediationServerStandIn
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/**
 * Android's and the user's part for the example app, under Robolectric: starts the stand-in mediation server,
 * points the SDK at it and launches [ExampleActivity]; then runs the main looper (clock included), answers the
 * consent dialogs, taps and closes each full-screen ad, and reads the Debugging Suite's main menu and integration
 * report. Every wait is bounded.
 * `mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val server = MediationServerStandIn()
        HostSupplier.host = server.start()
        // Creates the androidx startup provider so its initializers run before the activity, as
        // they would at app start on a device.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // setup drives the activity through create, start and resume, so onCreate starts the SDK
        // here.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

        // Each poll first acts as the user, then reads finished.
        runUntil { actAsUser(activity); activity.finished }
        ShadowLog.getLogs()
            .filter { it.tag.startsWith("[XMed:INIT]") && it.type >= Log.INFO }
            .forEach { say("log: ${it.msg}") }

        // Robolectric records started activities without launching them, so opened builds the
        // suite from the last recorded start.
        val menu = opened()
        // Only buttons that are currently visible are listed, so a hidden one simply drops out of
        // the printed text.
        say("debugging suite: " + listOf(R.id.buttonInAppTesting, R.id.buttonIntegrationReport, R.id.buttonPrivacySettings)
            .map { menu.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.joinToString { it.text })
        // Clicking the report button records another activity start, which opened then builds.
        menu.findViewById<View>(R.id.buttonIntegrationReport).performClick()
        val report = opened()
        val integrations = report.findViewById<ViewGroup>(R.id.sdk_integrations)
        // The rows are filled in after the screen opens, so this waits, under the same bounds,
        // until at least one row exists.
        runUntil { integrations.childCount > 0 }
        say("integration report: " + listOf(R.id.app_key, R.id.sdk_version, R.id.bundle_id, R.id.xifa_id)
            .joinToString { report.findViewById<TextView>(it).text })
        (0 until integrations.childCount).map { integrations.getChildAt(it) }.forEach { row ->
            say("integrated: " + listOf(R.id.tv_network_name, R.id.tv_sdk_version, R.id.tv_adapter_version)
                .joinToString(" ") { row.findViewById<TextView>(it).text })
        }

        // Requests are printed after everything else, so the list covers the whole run.
        server.requests.forEach { say("server received: ${it.method} ${it.path}") }
        server.shutdown()
    }

    /** What the user does: accepts the consent forms, taps each full-screen ad, then closes it. */
    private fun actAsUser(activity: Activity) {
        // Clicks the positive button of the newest dialog only while it is still showing; a closed
        // dialog stays the latest one and must not be clicked again.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
            ?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        // Searches the whole window for a view described as close. Clicking its parent first
        // counts as a tap on the ad; the close button itself is clicked second.
        find(activity.window.decorView) { it.contentDescription == "close" }?.let { close ->
            (close.parent as View).performClick()
            close.performClick()
        }
    }

    private fun runUntil(condition: () -> Boolean) {
        // The bound is 120 seconds of wall-clock time, not the looper's virtual clock.
        val end = System.currentTimeMillis() + 120_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "The example did not finish in time" }
            // Advances the main looper's clock by 50 ms and runs whatever falls due. The real 10
            // ms sleep then gives background threads, such as the server's, time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun opened(): Activity {
        // Takes and removes the next recorded start intent; if none was recorded, the component
        // lookup throws.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // The class is taken from the intent's component, so any activity the SDK starts can be
        // built, and the original intent is passed through unchanged.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun find(view: View, predicate: (View) -> Boolean): View? =
        if (predicate(view)) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), predicate) } }
}
