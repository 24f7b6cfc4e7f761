/*
 * Sets up optional device-level services during initialization, each behind its own toggle. With
 * device properties on, it registers every provider and then starts an advertising ID lookup in
 * the given scope. With health tracking on, it routes the tracker's messages to the error log
 * before starting the tracker.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.healthcheck.HealthTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InitializerInitializeDevicePropertiesClosure2(
    private val activity: Activity,
    private val initializer: Initializer,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (XMediatorToggles.devicePropertiesEnabled) {
            DeviceProperties.initialize(
                activity.applicationContext as Application,
                DeviceProperties.allProviders
            )
            // launch returns at once, so invoke does not wait for the advertising ID lookup, and
            // health tracking setup continues while it runs.
            scope.launch {
                initializer.initializeAdvertisingId(activity)
            }
        }
        if (XMediatorToggles.healthTrackingEnabled) {
            HealthTracker.logger = { XMediatorLogger.error { "(HealthTracker) $it" } }
            HealthTracker.initialize(activity.applicationContext as Application)
        }
    }

}
