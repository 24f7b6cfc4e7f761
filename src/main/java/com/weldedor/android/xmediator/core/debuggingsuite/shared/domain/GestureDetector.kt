/*
 * Starts gesture detection on an activity held weakly, so the detector does not keep it alive.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.app.Activity
import java.lang.ref.WeakReference

internal interface GestureDetector {
    fun start(activityWeakReference: WeakReference<Activity>)
}
