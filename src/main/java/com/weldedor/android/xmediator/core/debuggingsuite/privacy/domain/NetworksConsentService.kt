/*
 * Sorts partner networks into consent categories once the debugging suite reports successful
 * initialization. getNetworksConsent turns the initialization status stream into consent
 * snapshots, and readNetworksConsent builds each one from the repository's partners, sorted by
 * name. A partner with a TCF vendor id is checked only for TC consent, one with only an AC vendor
 * id only for AC consent, and one with neither goes to the without-consent list. If the status
 * flow completes without any Success, NotAvailable is emitted instead.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty

internal class NetworksConsentService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networksRepository: NetworkRepository,
) {
    /**
     * Every Success emission triggers a fresh read, so repeated Success values produce repeated
     * snapshots.
     */
    fun getNetworksConsent(): Flow<NetworksConsent> = debuggingSuiteRepository.initializationStatus
        .filter { it == InitializationStatus.Success }
        .map { readNetworksConsent() }
        .onEmpty { emit(NetworksConsent.NotAvailable) }

    internal fun readNetworksConsent(): NetworksConsent {
        // Retrieve all available networks
        val networks = networksRepository.getPartners()
            .sortedBy { it.name }

        val networksWithTCConsent = mutableListOf<NetworkConsent>()
        val networksWithACConsent = mutableListOf<NetworkConsent>()
        val networksWithTCDenied = mutableListOf<NetworkConsent>()
        val networksWithACDenied = mutableListOf<NetworkConsent>()
        val networksWithoutConsent = mutableListOf<NetworkConsent>()

        // Check networks with TCF consent
        networks
            .filter { getTcfVendorId(it) != null }
            .map { NetworkConsent(it.id, getTcfVendorId(it)!!, it.name) }
            .forEach {
                // A null result counts as neither granted nor denied, so the network goes to the
                // without-consent list.
                when (ConsentUtils.hasTcConsent(it.vendorId!!)) {
                    true -> networksWithTCConsent.add(it)
                    false -> networksWithTCDenied.add(it)
                    null -> networksWithoutConsent.add(it)
                }
            }

        // Check networks with AC consent
        networks
            .filter { getTcfVendorId(it) == null && getAcVendorId(it) != null }
            .map { NetworkConsent(it.id, getAcVendorId(it)!!, it.name) }
            .forEach {
                // The TCF id takes priority. A partner with both ids was already handled above, so
                // the filter skips it here. For example, tcf_vendor_id "755" with ac_vendor_id
                // "89" gets only a TC check.
                when (ConsentUtils.hasAcConsent(it.vendorId!!)) {
                    true -> networksWithACConsent.add(it)
                    false -> networksWithACDenied.add(it)
                    null -> networksWithoutConsent.add(it)
                }
            }

        // Add networks without a vendor id
        networks
            .filter { getTcfVendorId(it) == null && getAcVendorId(it) == null }
            .map { NetworkConsent(it.id, null, it.name) }
            .forEach {
                networksWithoutConsent.add(it)
            }

        // Each list keeps name order because every pass iterates the sorted list.
        return NetworksConsent.Success(
            networksWithTCConsent,
            networksWithACConsent,
            networksWithTCDenied,
            networksWithACDenied,
            networksWithoutConsent
        )
    }

    /**
     * Returns null when the param is missing, is not a String, or does not parse as an integer
     * (for example "12a"). Such a partner is then treated as having no TCF id.
     */
    private fun getTcfVendorId(partner: Partner): Int? {
        // get a String
        val tcfVendorIdString = partner.params["tcf_vendor_id"] as? String
        // parse to Int or null
        return tcfVendorIdString?.toIntOrNull()
    }

    /**
     * Same parsing rules as getTcfVendorId, applied to the ac_vendor_id param.
     */
    private fun getAcVendorId(partner: Partner): Int? {
        val acVendorIdString = partner.params["ac_vendor_id"] as? String
        return acVendorIdString?.toIntOrNull()
    }
}
