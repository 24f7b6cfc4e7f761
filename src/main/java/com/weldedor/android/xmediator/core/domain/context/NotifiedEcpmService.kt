package com.weldedor.android.xmediator.core.domain.context

import java.util.concurrent.ConcurrentHashMap

internal class NotifiedEcpmService(
    private val mutableMap: ConcurrentHashMap<String, (Float) -> Unit> = ConcurrentHashMap(),
) {
    fun subscribe(placementId: String, function: (Float) -> Unit) {
        mutableMap[placementId] = function
    }

    fun notifiedUpdate(placementId: String, ecpm: Float) {
        mutableMap[placementId]?.invoke(ecpm)
    }

    fun unsubscribe(placementId: String) {
        mutableMap.remove(placementId)
    }
}
