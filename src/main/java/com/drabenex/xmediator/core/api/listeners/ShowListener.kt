/*
 * Public callbacks for one full-screen show; Fullscreen calls them in response to the events its
 * adapter reports.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError

interface ShowListener {
    fun onShowed()
    fun onFailedToShow(showError: ShowError)
    fun onImpression(impressionData: ImpressionData)
    fun onClicked()
    fun onDismissed()
}
