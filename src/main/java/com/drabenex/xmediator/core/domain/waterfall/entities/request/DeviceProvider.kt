/*
 * Supplies Device data via a suspend get, callable only from coroutines.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.tracking.Device

internal interface DeviceProvider {
    suspend fun get(): Device
}
