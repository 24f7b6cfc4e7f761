/*
 * Checks crash and ANR reporting across two initializations. A native-crash exit record is planted
 * through Robolectric's ActivityManager shadow, so the first init, with verbose on, sends one
 * error with component native. An uncaught exception on a background thread and an ANR raised
 * through ProcessErrorStateShadow are each stored as a file under the cache directory. Running the
 * Initialize step again sends both stored reports and removes their files. The three error
 * requests are then checked for types, messages, timestamps and the device block, along with one
 * log line per report.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.testing.SdkHost
import com.google.gson.JsonObject
import com.drabenex.xmediator.stubs.server.MediationServerStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProcessErrorStateShadow::class])
class ErrorReportingTest {

    /**
     * Collects error_details from every error request received so far, in arrival order.
     */
    private fun MediationServerStandIn.errorDetails(): List<JsonObject> =
        requests.filter { it.path == "/xmediator/error" }.map { it.body!!.getAsJsonObject("error_details") }

    @Test
    fun `a crash and an ANR are stored as reports and the next initialization sends them, with the native crash of the last run`() {
        val server = SdkHost.startServer("src/test/resources/server/init-native-crash-tracking.json")
        val application = RuntimeEnvironment.getApplication()
        // The exit timestamp is 1000 ms, and the report is expected to carry it as 1 second.
        shadowOf(application.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_CRASH_NATIVE)
                .setTimestamp(1_000).setDescription("SIGSEGV in libgame.so").build()
        )
        val activity = SdkHost.launchActivity()
        val settings = InitSettings(verbose = true)
        SdkHost.initialize(activity, settings = settings)
        SdkHost.awaitMain { server.errorDetails().isNotEmpty() }

        // join waits up to five seconds for the thread to end, and the uncaught exception is
        // handled before it does, so the crash is raised before the ANR.
        Thread { throw IllegalStateException("thrown in a test thread") }.apply { start(); join(5_000) }
        ProcessErrorStateShadow.notResponding = true
        val reports = File(application.cacheDir, "xmediator-errors")
        // Two files are expected, one for each event just raised.
        SdkHost.awaitMain { reports.list().orEmpty().size == 2 }
        // Cleared once both files exist, so the later steps run without the not-responding state.
        ProcessErrorStateShadow.notResponding = false
        // Still only the native error has been sent, because the new reports stay on disk until
        // the next initialization.
        assertEquals(listOf("native"), server.errorDetails().map { it["component"].asString })

        // The app's next start runs the SDK's Initialize step again, built as Initializer builds it.
        DIComponent.createInitialize(activity, test = false, verbose = true)(settings, {}, {})
        // Three error requests in all and an empty directory: the two stored reports were sent and
        // their files removed.
        SdkHost.awaitMain { server.errorDetails().size == 3 && reports.list().orEmpty().isEmpty() }

        // Each key joins type and component, as in crash/native, crash/xmediator and
        // anr/xmediator, and is unique among the three reports.
        val byType = server.errorDetails().associateBy { it["type"].asString + "/" + it["component"].asString }
        assertEquals("SIGSEGV in libgame.so", byType.getValue("crash/native")["message"].asString)
        assertEquals(1L, byType.getValue("crash/native")["event_timestamp"].asLong) // in seconds, as every report's
        assertEquals("thrown in a test thread", byType.getValue("crash/xmediator")["message"].asString)
        // The throwing lambda is declared in this class, whose name prefixes its frames, so the
        // stored stack trace must contain it.
        assertTrue(byType.getValue("crash/xmediator")["stacktrace"].toString().contains(ErrorReportingTest::class.java.name))
        assertEquals("Input dispatching timed out", byType.getValue("anr/xmediator")["message"].asString)
        assertTrue(server.requests.filter { it.path == "/xmediator/error" }.all { it.body!!.getAsJsonObject("device").has("make") })
        // One line under the report tag for each of the three errors sent.
        assertEquals(3, ShadowLog.getLogsForTag("[XMed:REPORT]").size)
    }
}
