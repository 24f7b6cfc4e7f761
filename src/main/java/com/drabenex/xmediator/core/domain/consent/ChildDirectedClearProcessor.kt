/*
 * Suspending contract that maps one Device to another Device.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.domain.tracking.Device

interface ChildDirectedClearProcessor {
    suspend fun clearDevice(device: Device):Device
}
