package com.drabenex.xmediator.example

import android.os.Looper
import android.util.Log
import androidx.startup.InitializationProvider
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.stubs.server.MediationServerStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Android's part for the example app, under Robolectric: starts the stand-in mediation server, points the SDK at
 * it, launches [ExampleActivity] and runs the main looper until the example is done (at most a minute).
 * `mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val server = MediationServerStandIn()
        HostSupplier.host = server.start()
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

        val end = System.currentTimeMillis() + 60_000
        while (!activity.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        ShadowLog.getLogs()
            .filter { it.tag.startsWith("[XMed:INIT]") && it.type >= Log.INFO }
            .forEach { ExampleActivity.say("log: ${it.msg}") }
        server.requests.forEach { ExampleActivity.say("server received: ${it.method} ${it.path}") }
        server.shutdown()
    }
}
