/*
 * Maps the process-wide lifecycle state to a visibility string stored under
 * lifecycle_app_visibility. The provider keeps no state of its own, so initialize and close do
 * nothing.
 */
package com.drabenex.android.xmediator.device_properties.device.lifecycle

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.device_properties.domain.AppVisibility
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key
import java.util.Locale

/** App visibility from the process lifecycle. */
class LifecycleProvider : PropertyProvider {

    override fun initialize(application: Application) {}

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        val state = ProcessLifecycleOwner.get().lifecycle.currentState
        // STARTED and RESUMED count as foreground, CREATED as background, and INITIALIZED or
        // DESTROYED as unknown. The checks run from the highest state down, so the first match
        // wins.
        val visibility = when {
            state.isAtLeast(Lifecycle.State.STARTED) -> AppVisibility.FOREGROUND
            state.isAtLeast(Lifecycle.State.CREATED) -> AppVisibility.BACKGROUND
            else -> AppVisibility.UNKNOWN
        }
        // The enum name is lowercased with Locale.US, so FOREGROUND becomes foreground.
        return mapOf(key(Key.LIFECYCLE_APP_VISIBILITY) to visibility.name.lowercase(Locale.US))
    }

    override fun close() {}
}
