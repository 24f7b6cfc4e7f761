/*
 * Fetches the partner list from the network repository and maps it to network statuses, running
 * both steps on the IO dispatcher rather than on the caller's dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository

import kotlinx.coroutines.withContext

internal class NetworkStatusService(
    private val networkRepository: NetworkRepository,
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers
) {
    /**
     * withContext suspends the caller until both steps finish, then returns the mapped list as the
     * function's result.
     */
    suspend fun getNetworksStatus(): List<NetworkStatus> = withContext(coroutineDispatchers.io) {
        val partners = networkRepository.getPartners()
        networkStatusMapperService.toNetworksStatus(partners)
    }
}
