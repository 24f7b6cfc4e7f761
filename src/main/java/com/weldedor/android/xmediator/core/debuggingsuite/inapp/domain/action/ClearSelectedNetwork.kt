/*
 * Clears the stored selected network by delegating to the repository; execute suspends, so call it
 * from a coroutine.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

internal class ClearSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {
    suspend fun execute() = selectedNetworkRepository.clearSelectedNetwork()
}
