/*
 * Something shown in an Activity, which reports show results through a settable listener.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

interface Showable {
    var showListener: AdapterShowListener?
    fun show(activity: Activity)
}
