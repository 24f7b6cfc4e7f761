/*
 * Chooses the activity source with a global toggle. When the toggle is on, the mediation activity
 * is preferred and the default is the fallback. When it is off, only the default is used.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ToggleableActivityProvider(
    private val mediationActivityProvider: MediationActivityProvider,
    private var defaultActivityProvider: DefaultActivityProvider?,
) : ActivityProvider {

    override fun provide(): Activity? {
        return if (isToggleOn()) {
            mediationActivityProvider.provide()
                ?: defaultActivityProvider!!.provide()
        } else {
            defaultActivityProvider!!.provide()
        }
    }

    internal fun removeDefaultActivity() {
        defaultActivityProvider = null
    }

    private fun isToggleOn(): Boolean = XMediatorToggles.useMediationActivity
}
