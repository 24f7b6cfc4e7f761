/*
 * Walks the Debugging Suite from a shake gesture through in-app testing, where choosing one
 * network restricts mediation to it. A fake accelerometer feeds a shake that brings up the
 * floating launch button, which opens the main menu. Each in-app testing visit reads the list
 * through the small Row wrapper, and choosing a row confirms its dialog. The test checks the
 * chosen name in the SDK's preferences DataStore and the waterfall of a real interstitial load. It
 * then checks that choosing the active row again, or "Finish test", clears the selection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.app.AlertDialog
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.di.xMediatorDataStore
import com.drabenex.xmediator.testing.SdkHost
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.opened
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.shown
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.text
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.withText
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class MainMenuAndInAppTestingTest {

    @Test
    fun `a shake opens the main menu, in-app testing lists the session's networks and the chosen one alone fills waterfalls until the test is finished`() {
        SdkHost.startServer("src/test/resources/server/debugging-suite.json")
        val host = SdkHost.launchActivity()
        // The accelerometer must be registered with the shadow SensorManager before initialize, so
        // the SDK finds a sensor to listen to.
        val sensors = shadowOf(host.application.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }
        SdkHost.initialize(host)

        // The server marks this device as a test device: a shake shows the floating launch button
        SdkHost.awaitMain { sensors.listeners.isNotEmpty() }
        // Two large readings of opposite sign along x, sent back to back, make the shake.
        listOf(40f, -40f).forEach { x ->
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 0f, 0f)).build())
        }
        // single() also asserts that exactly one view shows the button's text.
        host.window.decorView.withText("Debugging Suite").single().performClick()
        val menu = opened()
        assertTrue(menu.shown(R.id.buttonIntegrationReport) && menu.shown(R.id.buttonInAppTesting))
        assertFalse(menu.shown(R.id.buttonPrivacySettings))
        // No network is selected yet, so the selected partner panel stays hidden.
        assertFalse(menu.shown(R.id.containerSelectedPartner))

        // In-app testing lists the networks with an adapter; choosing one stores it and closes the screen
        val networks = inAppTesting(menu)
        assertEquals(listOf("applovin", "tappx"), networks.map { it.name })
        val tappx = networks.single { it.name == "tappx" }
        tappx.choose()
        // The screen finishing is the sign that the choice was handled; the stored name is read
        // only after that.
        SdkHost.awaitMain { tappx.screen.isFinishing }
        assertEquals("tappx", selectedNetwork(host))

        // The main menu shows the selected network, with the placeholder image as the URL cannot be reached
        SdkHost.awaitMain { menu.shown(R.id.containerSelectedPartner) }
        assertEquals("tappx", menu.text(R.id.containerSelectedPartnerPartnerName))
        val image = menu.findViewById<RemoteImageView>(R.id.networkImage)
        // The image view starts loading asynchronously; the test waits until it has fallen back to
        // the not-supported drawable resource.
        SdkHost.awaitMain { image.drawable?.let { shadowOf(it).createdFromResId } == R.drawable.com_weldedor_drawable_baseline_image_not_supported }

        // Every waterfall is cut down to the selected network's instances
        assertEquals(listOf("tappx"), loadInterstitial(host).instances.map { it.information.name })

        // Choosing the active network again stops the test
        val rows = inAppTesting(menu)
        // Rows keep the list order, applovin then tappx, and only the selected network shows its
        // active label.
        assertEquals(listOf(false, true), rows.map { it.active })
        rows.single { it.active }.choose()
        SdkHost.awaitMain { !menu.shown(R.id.containerSelectedPartner) }
        assertEquals(null, selectedNetwork(host))

        // "Finish test" on the main menu clears the selection as well
        inAppTesting(menu).single { it.name == "applovin" }.choose()
        // Both conditions are awaited, because the panel could still be showing while its name has
        // not yet switched.
        SdkHost.awaitMain { menu.text(R.id.containerSelectedPartnerPartnerName) == "applovin" && menu.shown(R.id.containerSelectedPartner) }
        menu.findViewById<View>(R.id.buttonFinishTest).performClick()
        // "Finish test" asks for confirmation, and the selection is cleared only after the
        // positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        SdkHost.awaitMain { !menu.shown(R.id.containerSelectedPartner) }
        assertEquals(null, selectedNetwork(host))

        // The developer settings row opens the developer actions
        menu.window.decorView.withText("Developer settings").single().performClick()
        // The dialog must list "Google Ad Inspector" exactly once.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.withText("Google Ad Inspector").size)
    }

    /**
     * Keeps the screen it came from so a test can wait for that screen to finish, and keeps the
     * row view so choose() can click it.
     */
    private class Row(val name: String, val active: Boolean, val screen: Activity, private val view: View) {
        /** Clicks the row and confirms its dialog: start the test, or stop it when the row is the active one. */
        fun choose() {
            view.performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
    }

    /** Opens in-app testing from [menu] and returns its rows once listed. */
    private fun inAppTesting(menu: Activity): List<Row> {
        // Each call opens a fresh in-app testing screen from the menu, so the rows always reflect
        // the current selection.
        menu.findViewById<View>(R.id.buttonInAppTesting).performClick()
        val screen = opened()
        val list = screen.findViewById<ListView>(R.id.networksList)
        SdkHost.awaitMain { list.adapter.count > 0 }
        // Rows are built through the adapter's getView instead of being read from the ListView's
        // children, so they exist even though the list is never laid out. A click on them reaches
        // whatever listener the adapter set.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.map {
            Row(it.findViewById<TextView>(R.id.name).text.toString(), it.findViewById<View>(R.id.labelActive).visibility == View.VISIBLE, screen, it)
        }
    }

    /**
     * Reads one snapshot of the preferences; the result is null when the key is absent, which is
     * how a cleared selection shows up.
     */
    private fun selectedNetwork(host: Activity): String? =
        runBlocking { host.application.xMediatorDataStore.data.first()[stringPreferencesKey("selected_network_name")] }

    /**
     * Loads a fresh interstitial and blocks on the main looper until either callback has stored
     * its load result, then returns that result.
     */
    private fun loadInterstitial(host: Activity): LoadResult {
        var result: LoadResult? = null
        val interstitial = Interstitial.create(host, "interstitial-placement")
        interstitial.listener = object : Interstitial.Listener {
            override fun onLoaded(loadResult: LoadResult) { result = loadResult }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { result = loadResult }
            override fun onShowed() = Unit
            override fun onFailedToShow(showError: ShowError) = Unit
            override fun onImpression(impressionData: ImpressionData) = Unit
            override fun onClicked() = Unit
            override fun onDismissed() = Unit
        }
        interstitial.load()
        SdkHost.awaitMain { result != null }
        return result!!
    }
}
