/*
 * Generic lifecycle of a full-screen ad of type T: load, check readiness, show on an activity,
 * then destroy.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity

internal interface FullscreenWrapper<T> {
    val ad: T

    fun isReady(): Boolean

    fun load()

    fun show(activity: Activity)

    fun destroy()
}
