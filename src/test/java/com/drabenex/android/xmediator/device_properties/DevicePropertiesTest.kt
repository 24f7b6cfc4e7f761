package com.drabenex.android.xmediator.device_properties

import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.testing.SdkHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class DevicePropertiesTest {

    @Test
    fun `the providers fill the info map at the level asked and the requests' device object comes from it`() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview"; versionName = "120.0" })
        val server = SdkHost.startServer("src/test/resources/server/init-web-view-properties.json")
        DeviceProperties.addCustomProperty("custom_before_init" to "kept")
        SdkHost.initialize(SdkHost.launchActivity())
        DeviceProperties.addCustomProperty("custom_medium" to "stored", InfoLevel.MEDIUM)

        val low = DeviceProperties.getInfoMap(InfoLevel.LOW)
        val high = DeviceProperties.getInfoMap(InfoLevel.HIGH)
        assertEquals(Build.MANUFACTURER, low[key(Key.HARDWARE_MAKE)])
        assertEquals(Build.VERSION.SDK_INT.toString(), low[key(Key.SOFTWARE_OS_VERSION)])
        assertEquals("foreground", low[key(Key.LIFECYCLE_APP_VISIBILITY)])
        assertTrue(low[key(Key.MEMORY_APP_MAX)] is Int)
        assertEquals("120.0", low[key(Key.WEB_VIEW_PACKAGE_VERSION)])
        assertFalse(low.containsKey(key(Key.SOFTWARE_OS_VERSION_CODENAME)) || low.containsKey("custom_medium"))
        assertEquals(Build.VERSION.CODENAME, high[key(Key.SOFTWARE_OS_VERSION_CODENAME)])
        assertEquals("stored", high["custom_medium"])
        assertEquals("kept", low["custom_before_init"])
        assertEquals("stored", DeviceProperties.getInfoMap(InfoLevel.MEDIUM)["custom_medium"])

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val capabilities = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).setLinkDownstreamBandwidthKbps(5_000) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        SdkHost.awaitMain { DeviceProperties.getInfoMap()[key(Key.CONNECTION_TYPE)] == "wifi" }
        assertEquals(5_000, DeviceProperties.getInfoMap()[key(Key.DOWNSTREAM)])

        val device = server.requests.single { it.path == "/xmediator/init" }.body!!.getAsJsonObject("device")
        assertEquals(Build.MANUFACTURER, device["make"].asString)
        assertEquals(Build.VERSION.SDK_INT.toString(), device["osv"].asString)
        assertEquals(low[key(Key.HARDWARE_SCREEN_WIDTH)], device["w"].asInt)
        assertEquals(low[key(Key.MEMORY_TOTAL)], device["memory_total"].asInt)
        assertEquals("unavailable", device["connection_type"].asString)
        // the web view toggle came with the init response: later requests carry the web view and the new connection
        val later = runBlocking { DIComponent.deviceProvider.get() }
        assertEquals("com.android.webview" to "wifi", later.webViewPackage to later.connectionType)
    }
}
