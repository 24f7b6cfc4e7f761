package com.drabenex.xmediator.testing

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.stubs.server.MediationServerStandIn
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the app and Android do around the SDK in a test: the stand-in server the SDK is pointed at,
 * a resumed host activity, and the main looper run until a condition holds (bounded).
 */
object SdkHost {

    const val APP_KEY = "org-app"

    fun startServer(config: String = MediationServerStandIn.DEFAULT_CONFIG): MediationServerStandIn =
        MediationServerStandIn(File(config)).also { HostSupplier.host = it.start() }

    fun launchActivity(): Activity {
        // androidx.startup's provider, which the app's merged manifest starts with the process
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // setup() runs create, start and resume, so the returned activity is resumed.
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    fun awaitMain(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        // Wall-clock deadline: the default 20_000 gives 20 s from the call. A condition that is
        // already true returns without idling.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            // Fails with IllegalStateException once the deadline has passed.
            check(System.currentTimeMillis() < end) { "Timed out after $timeoutMillis ms" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives background threads time to post their results to the main looper
            // between idles.
            Thread.sleep(10)
        }
    }

    /** Initializes the SDK and waits for the init callback, and for the mediation callback when [awaitNetworks]. */
    fun initialize(
        activity: Activity,
        appKey: String = APP_KEY,
        settings: InitSettings = InitSettings(),
        awaitNetworks: Boolean = true,
    ): Pair<InitResult, MediationResult?> {
        var initResult: InitResult? = null
        var mediationResult: MediationResult? = null
        XMediatorSdk.initialize(activity, appKey, settings, { initResult = it }, { mediationResult = it })
        // With awaitNetworks false, only the init callback is waited for and the mediation result
        // may be null.
        awaitMain { initResult != null && (!awaitNetworks || mediationResult != null) }
        return initResult!! to mediationResult
    }
}
