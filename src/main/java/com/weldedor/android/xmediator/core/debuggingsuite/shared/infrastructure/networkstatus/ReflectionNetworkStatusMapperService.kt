/*
 * Builds an adapter status for each partner by reading version strings on the IO dispatcher. The
 * version map from AdapterVersionsProvider is consulted first, keyed by the partner's classname.
 * If there is no entry, the version comes from the static VERSION_NAME of a BuildConfig class in
 * the classname's package. If that also fails, the partner becomes MissingAdapter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

internal class ReflectionNetworkStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionsProvider,
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusMapperService {

    /**
     * The version map is fetched once per call and shared by every partner in the list.
     */
    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> =
        withContext(coroutineDispatchers.io) {
            toNetworkStatus(partners, adapterVersionsProvider.getAdapterVersions())
        }

    private fun toNetworkStatus(
        partners: List<Partner>,
        adaptersWithManifestMetadata: Map<String, String>,
    ): List<NetworkStatus> =
        partners.map { partner ->
            adaptersWithManifestMetadata[partner.classname]?.let {
                NetworkStatus.Successful(
                    partner.id,
                    partner.name,
                    it.substringBeforeLast(VERSION_DELIMITER),
                    it,
                )
            } ?: checkStatusBasedOnClassname(partner)
        }

    private fun checkStatusBasedOnClassname(partner: Partner): NetworkStatus =
        runCatching {
                // For example, "com.a.b.Adapter" becomes "com.a.b.BuildConfig".
                val buildConfigClasspath = partner.classname.substringBeforeLast(".") + ".BuildConfig"
                val buildConfigClass = Class.forName(buildConfigClasspath)
                // get(null) reads a static field. A missing class or field, or a non-String value,
                // throws here, and runCatching turns that into MissingAdapter.
                val version = buildConfigClass.getField(VERSION_FIELD).get(null) as String
                NetworkStatus.Successful(
                    partner.id,
                    partner.name,
                    version.substringBeforeLast(VERSION_DELIMITER),
                    version,
                )
            }
            .getOrElse { NetworkStatus.MissingAdapter(partner.id, partner.name) }

    private companion object {
        private const val VERSION_DELIMITER = "."
        private const val VERSION_FIELD = "VERSION_NAME"
    }
}
