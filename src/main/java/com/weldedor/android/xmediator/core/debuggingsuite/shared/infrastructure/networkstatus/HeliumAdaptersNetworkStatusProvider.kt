/*
 * Reports, for the debugging suite, whether a fixed set of adapters reached through one mediation
 * partner is bundled in the app, and which version each declares. provideFor runs on the IO
 * dispatcher. It returns an empty list unless a toggle is on and a matching partner is configured;
 * otherwise it builds one status per adapter through findChartboostAdapter. An adapter counts as
 * present when its class loads by name. Its version is read by reflection from a static String
 * field of that package's BuildConfig, and falls back to "Unknown".
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.withContext

internal class HeliumAdaptersNetworkStatusProvider(
    private val coroutineDispatchers: CoroutineDispatchers
) : NetworkStatusProvider {

    override suspend fun provideFor(partners: List<Partner>): List<NetworkStatus> {
        // Class loading and reflection run on the IO dispatcher rather than the caller's thread.
        // The toggle is checked before the partner list, and either failed check gives an empty
        // list rather than MissingAdapter entries.
        return withContext(coroutineDispatchers.IO) {
            when {
                !XMediatorToggles.debuggingSuiteHeliumAdapters -> emptyList()
                !partners.containsHelium() -> emptyList()
                else -> findChartboostAdapters()
            }
        }
    }

    private fun List<Partner>.containsHelium(): Boolean = this.any { it.isHelium }

    /**
     * Matches when the class name contains the marker anywhere or the id is exactly equal; either
     * one is enough.
     */
    private val Partner.isHelium: Boolean
        get() = this.classname.contains("XMediatorHeliumMediationNetwork") || this.id == "chartboost_mediation"

    private fun findChartboostAdapters(): List<NetworkStatus> {
        // The toggle chooses between three and two entries in a fixed order, with the
        // metaAdapter() status last when it is included.
        return if (XMediatorToggles.isDebuggingSuiteHeliumMetaAdapterEnabled) {
            listOf(chartboostAdapter(), googleBiddingAdapter(), metaAdapter())
        } else {
            listOf(chartboostAdapter(), googleBiddingAdapter())
        }
    }

    private fun chartboostAdapter(): NetworkStatus {
        return findChartboostAdapter(
            "ChartboostViaHelium",
            "com.chartboost.mediation.chartboostadapter",
            "ChartboostAdapter",
            "CHARTBOOST_MEDIATION_CHARTBOOST_ADAPTER_VERSION"
        )
    }

    private fun googleBiddingAdapter(): NetworkStatus {
        return findChartboostAdapter(
            "GoogleBiddingViaHelium",
            "com.chartboost.mediation.googlebiddingadapter",
            "GoogleBiddingAdapter",
            "CHARTBOOST_MEDIATION_GOOGLE_BIDDING_ADAPTER_VERSION"
        )
    }

    private fun metaAdapter(): NetworkStatus {
        return findChartboostAdapter(
            "MetaAudienceViaHelium",
            "com.chartboost.mediation.metaaudiencenetworkadapter",
            "MetaAudienceNetworkAdapter",
            "CHARTBOOST_MEDIATION_META_AUDIENCE_NETWORK_ADAPTER_VERSION"
        )
    }

    private fun findChartboostAdapter(
        networkLabel: String,
        packageName: String,
        adapterClassName: String,
        buildConfigField: String,
    ): NetworkStatus {
        // A class that cannot be found gives MissingAdapter without a message, and any other
        // exception gives one with a message. Version failures never reach these branches because
        // getBuildConfigField catches its own errors, so a present adapter with an unreadable
        // version is still Successful, with "Unknown".
        return try {
            Class.forName("$packageName.$adapterClassName")
            val adapterVersion = getBuildConfigField(networkLabel, packageName, fieldName = buildConfigField)

            // The label fills both name fields, and the one version string fills both version
            // fields.
            NetworkStatus.Successful(networkLabel, networkLabel, adapterVersion, adapterVersion)
        } catch (e: ClassNotFoundException) {
            XMediatorLogger.debug(Category.debuggingSuite) { "$networkLabel adapter not found. Message: ${e.message}" }
            NetworkStatus.MissingAdapter(networkLabel, networkLabel)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "$networkLabel adapter retrieval error. Message: ${e.message}" }
            NetworkStatus.MissingAdapter(networkLabel, networkLabel, "Failed to retrieve adapter info.")
        }
    }

    private fun getBuildConfigField(networkLabel: String, packageName: String, fieldName: String): String {
        return try {
            val buildConfigClass = Class.forName("$packageName.BuildConfig")
            val field = buildConfigClass.getField(fieldName)
            // getField finds only public fields, and get(null) needs a static one. A missing
            // field, a non-static field or a non-String value throws here and yields "Unknown".
            field.get(null) as String
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Failed to retrieve $networkLabel SDK version. Message: ${e.message}" }
            "Unknown"
        }
    }
}
