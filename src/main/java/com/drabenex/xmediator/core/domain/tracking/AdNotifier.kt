/*
 * Declares an ad's lifecycle callbacks: two timing hooks, onLoad and onShow, and five event
 * notifications for tracking.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError

interface AdNotifier {
    fun onLoad()
    fun onShow()

    fun notifyImpression()
    fun notifyImpressionError(showError: ShowError)
    fun notifyClick()
    fun notifyEarnedReward()
    fun notifyClose()
}
