/*
 * Maps each placement id to one eCPM callback. Subscribing again replaces the earlier callback,
 * and updates for ids with no subscriber are ignored.
 */
package com.weldedor.android.xmediator.core.domain.context

import java.util.concurrent.ConcurrentHashMap

internal class NotifiedEcpmService(
    private val subscribers: ConcurrentHashMap<String, (Float) -> Unit> = ConcurrentHashMap(),
) {
    fun subscribe(placementId: String, function: (Float) -> Unit) {
        subscribers[placementId] = function
    }

    fun notifiedUpdate(placementId: String, ecpm: Float) {
        subscribers[placementId]?.invoke(ecpm)
    }

    fun unsubscribe(placementId: String) {
        subscribers.remove(placementId)
    }
}
