/*
 * Maps each SDK initialization status from the repository into a NetworkInfo for the report. Only
 * the Success state queries the network status service. Its result is split into successful
 * networks and networks with missing adapters, each sorted by name. Initializing and
 * NotInitialized both map to SdkNotInitialized, and Failed maps to Failed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetNetworksInfo(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService
) {
    fun execute(): Flow<NetworkInfo> = debuggingSuiteRepository.initializationStatus.map { status ->
        when (status) {
            InitializationStatus.Initializing -> NetworkInfo.SdkNotInitialized
            InitializationStatus.Success -> {
                // The service is queried again on every Success emission. Statuses that are
                // neither Successful nor MissingAdapter are dropped by the two filters below.
                val networksStatus = networkStatusService.getNetworksStatus()
                NetworkInfo.Success(
                    networksStatus
                        .filterIsInstance<NetworkStatus.Successful>().sortedBy { it.name },
                    networksStatus
                        .filterIsInstance<NetworkStatus.MissingAdapter>().sortedBy { it.name }
                )
            }
            InitializationStatus.NotInitialized -> NetworkInfo.SdkNotInitialized
            InitializationStatus.Failed -> NetworkInfo.Failed
        }
    }
}
