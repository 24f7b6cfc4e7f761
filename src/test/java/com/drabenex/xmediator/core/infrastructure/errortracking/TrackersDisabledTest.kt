/*
 * Checks that, with an init response whose tracker toggles are off, SDK initialization leaves
 * every error-tracking path idle. The test first plants what each tracker would act on: a crash
 * report saved from a previous run, a native-crash exit record, a not-responding process state and
 * a remote log server. It then initializes, runs the main looper for about a second and a half,
 * and asserts that the uncaught-exception handler, the stored reports, the server's requests, the
 * crash-count property, the StrictMode policy and the log server are all untouched.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.StrictMode
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.FileErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.testing.SdkHost
import java.net.InetAddress
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProcessErrorStateShadow::class])
class TrackersDisabledTest {

    @Test
    fun `with their toggles off no crash, ANR, health, strict-mode or remote-log tracker starts and nothing is sent`() {
        // Port 0 lets the OS choose a free port on loopback, and the URL handed to the SDK is read
        // back from the running server.
        val logServer = MockWebServer().apply { start(InetAddress.getLoopbackAddress(), 0) }
        HostSupplier.loggerHost = logServer.url("/logs").toString()
        val server = SdkHost.startServer("src/test/resources/server/init-trackers-disabled.json")
        val application = RuntimeEnvironment.getApplication()
        val reports = FileErrorReportsRepository(application, StandardClockTimeProvider())
        // This pending report is what a started crash tracker would act on. The assertions below
        // expect it still stored, alone, with no request to the error endpoint.
        reports.save(ErrorReportFactory(StandardClockTimeProvider()).buildCrashReport(IllegalStateException("last run"), ErrorRule.Application))
        shadowOf(application.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_CRASH_NATIVE).setTimestamp(1_000).build()
        )
        // Set before initialization, so an ANR tracker that started would find a not-responding
        // state when it polled.
        ProcessErrorStateShadow.notResponding = true
        val handlerBefore = Thread.getDefaultUncaughtExceptionHandler()

        SdkHost.initialize(SdkHost.launchActivity())
        // Nothing signals that a tracker did not start, so the test runs the main looper for 1.5 s
        // of wall time before it checks.
        val end = System.currentTimeMillis() + 1_500
        SdkHost.awaitMain { System.currentTimeMillis() > end }

        // Holding the same instance shows that no handler was installed in place of the default
        // one.
        assertSame(handlerBefore, Thread.getDefaultUncaughtExceptionHandler())
        assertEquals(listOf("last run"), reports.findAll().map { it.message })
        assertTrue(server.requests.none { it.path == "/xmediator/error" })
        assertNull(DeviceProperties.getCustomProperty(Key.TOTAL_CRASH))
        // The policies are compared by their string form. Equality with LAX means no strict-mode
        // VM policy was set.
        assertEquals(StrictMode.VmPolicy.LAX.toString(), StrictMode.getVmPolicy().toString())
        assertEquals(0, logServer.requestCount)
        logServer.shutdown()
    }
}
