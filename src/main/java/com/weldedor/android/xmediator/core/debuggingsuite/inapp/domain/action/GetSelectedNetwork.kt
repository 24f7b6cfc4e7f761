/*
 * Looks up the network name saved in SelectedNetworkRepository and keeps it only if
 * getNetworksStatus lists a NetworkStatus.Successful entry with that exact name. execute does this
 * lookup once. executeAsFlow runs the lookup only after the debugging suite reports
 * InitializationStatus.Success.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GetSelectedNetwork(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val networkStatusService: NetworkStatusService
) {
    /**
     * Returns null if no name is stored or if the name matches no Successful status. For example,
     * if "A" is stored but A's status is not Successful, the result is null.
     */
    public suspend fun execute(): String? = selectedNetworkRepository.readNetworkName()?.let { selectedNetworkName ->
        networkStatusService.getNetworksStatus()
            .filterIsInstance<NetworkStatus.Successful>()
            .find { it.name == selectedNetworkName }
            ?.name
    }

    public suspend fun executeAsFlow(): Flow<String?> = flow {
        debuggingSuiteRepository.initializationStatus.collect {
            when (it) {
                InitializationStatus.Success -> {
                    // This inner collect suspends the outer one, so later initialization statuses
                    // are not seen until the stored-name flow completes. Each emitted name
                    // re-reads the statuses.
                    selectedNetworkRepository.readNetworkNameAsFlow().collect { selectedNetworkName ->
                        emit(
                            networkStatusService.getNetworksStatus()
                                .filterIsInstance<NetworkStatus.Successful>()
                                .find { it.name == selectedNetworkName }
                                ?.name
                        )
                    }
                }
                // Failed, Initializing and NotInitialized each emit null. Any other status emits
                // nothing.
                InitializationStatus.Failed -> emit(null)
                InitializationStatus.Initializing -> emit(null)
                InitializationStatus.NotInitialized -> emit(null)
                else -> Unit
            }
        }
    }
}
