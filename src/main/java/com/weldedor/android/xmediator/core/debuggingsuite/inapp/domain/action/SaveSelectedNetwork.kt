/*
 * Saves the network picked for testing by passing it straight to the selected-network repository,
 * with no checks or changes on the way.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal class SaveSelectedNetwork(
    private val selectedNetworkRepository: SelectedNetworkRepository,
) {
    suspend fun execute(partner: NetworkStatus.Successful) {
        selectedNetworkRepository.update(partner)
    }
}
