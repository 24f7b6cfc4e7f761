/*
 * Turns the repository's stream of initialization states into a stream of testable networks. Each
 * emitted state maps to a list, which is empty unless initialization succeeded. On success the
 * network status service is asked for statuses, and only the successful ones are kept, sorted by
 * name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    suspend fun execute(): Flow<List<NetworkStatus.Successful>> {
        return debuggingSuiteRepository.initializationStatus
            .map { initializationStatus ->
                when (initializationStatus) {
                    InitializationStatus.Failed,
                    InitializationStatus.Initializing,
                    InitializationStatus.NotInitialized,
                    -> emptyList()

                    InitializationStatus.Success -> {
                        // The service is called again on every Success emission. Entries of other
                        // NetworkStatus kinds are dropped, and entries with equal names keep the
                        // service's order because sortedBy is stable.
                        networkStatusService.getNetworksStatus()
                            .filterIsInstance<NetworkStatus.Successful>()
                            .sortedBy { successful -> successful.name }
                    }
                }
            }
    }
}
