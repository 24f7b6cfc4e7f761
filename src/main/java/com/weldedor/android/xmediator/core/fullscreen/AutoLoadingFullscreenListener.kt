/*
 * Outcome callbacks of an auto-loading full-screen ad: load success with its result, load failure,
 * show failure and dismissal.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.LoadResult

internal interface AutoLoadingFullscreenListener {
    fun onLoaded(loadResult: LoadResult)

    fun onFailedToLoad()

    fun onFailedToShow()

    fun onDismissed()
}
