/*
 * Wraps another NetworkStatusMapperService and caches its latest result, recomputing on the IO
 * dispatcher only when the partner list differs from the one last mapped. A recomputed result is
 * the wrapped mapper's statuses followed by every provider's statuses in provider order. Both the
 * partners and the result are stored for the next call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

internal class CacheNetworkStatusMapperService(
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val networkStatusProviders: List<NetworkStatusProvider>,
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusMapperService {

    private var savedPartners: List<Partner> = listOf()
    private var savedNetworkStatuses: List<NetworkStatus> = listOf()

    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> {
        return withContext(coroutineDispatchers.IO) {
            if (partners.areSaved()) {
                savedNetworkStatuses
            } else {
                val providedNetworkStatuses = networkStatusProviders.map { it.provideFor(partners) }.flatten()
                savedNetworkStatuses = networkStatusMapperService.toNetworksStatus(partners) + providedNetworkStatuses
                savedPartners = partners
                savedNetworkStatuses
            }
        }
    }

    /**
     * Compares the lists as multisets: order is ignored, but duplicate counts must match. Example:
     * saved [A, B, A] matches [A, A, B] but not [A, B, B], because the second A is not found. Two
     * empty lists match, so an empty first request returns the initial empty statuses.
     */
    private fun List<Partner>.areSaved(): Boolean {
        if (savedPartners.size != size) return false

        val mutablePartnerList = toMutableList()
        savedPartners.forEach { savedPartner ->
            if (!mutablePartnerList.remove(savedPartner)) return false
        }
        return true
    }
}
