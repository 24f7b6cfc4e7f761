/*
 * Checks that an init response turning on logs makes the SDK write local log lines and send remote
 * ones, filtered by level and category, while the strict-mode toggle comes from the app. After
 * initialization the test logs one line below the level, one outside the categories, and a final
 * marker line. It then reads requests from a local server until the marker arrives and checks each
 * line sent.
 */
package com.drabenex.xmediator.core.utils.logging

import android.os.StrictMode
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.testing.SdkHost
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggingTest {

    @Test
    fun `server toggles turn on local logs and remote logging at their level and categories, app toggles strict mode`() {
        // Every request is answered with an empty 200 response.
        val logServer = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse()
            }
            start(InetAddress.getLoopbackAddress(), 0)
        }
        HostSupplier.loggerHost = logServer.url("/logs").toString()
        // Read before the init request is made, so it comes from the app's toggles, not the server's
        XMediatorToggles.setToggles(setOf("xmediator_detect_strict_mode_violations_enabled"))
        SdkHost.startServer("src/test/resources/server/init-remote-and-local-logs.json")

        SdkHost.initialize(SdkHost.launchActivity())
        // These two lines must not reach the server. The banner line would fail the [INIT] check
        // below.
        XMediatorLogger.debug(Category.init) { "below the level" }
        XMediatorLogger.info(Category.banner) { "outside the categories" }
        XMediatorLogger.info(Category.init) { "last line" }

        val lines = mutableListOf<String>()
        // The loop runs until the last body received ends with the marker. Each wait lasts up to
        // 10 s, and a timeout fails with the lines gathered so far.
        while (lines.lastOrNull()?.endsWith("last line") != true) {
            val request = checkNotNull(logServer.takeRequest(10, TimeUnit.SECONDS)) { "No log line after $lines" }
            assertEquals("/logs", request.path)
            lines += request.body.readUtf8()
        }
        // More than one line means other INIT lines were sent besides the marker. Each line must
        // contain org-app and the [INIT] tag.
        assertTrue(lines.toString(), lines.size > 1 && lines.all { "org-app" in it && "[INIT]" in it })
        assertTrue(ShadowLog.getLogsForTag("[XMed:INIT]").any { it.msg == "last line" })
        // Any VM policy other than LAX shows that the app's toggle turned strict mode on.
        assertNotEquals(StrictMode.VmPolicy.LAX.toString(), StrictMode.getVmPolicy().toString())
        logServer.shutdown()
    }
}
