/*
 * Turns the repository's stream of app details into a UI model for the debugging report, mapping
 * again on each emission. Each non-null details value is combined with values fetched at mapping
 * time: the advertising ID, an IFA from the provider and the current consent. A null value becomes
 * AppInfoUI.noData().
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetAppInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val xIfaProvider: XIfaProvider,
    private val advertisingIdRetriever: AdvertisingIdRetriever = AdvertisingIdRetriever(),
    private val consentRepository: ConsentInformationRepository
) {

    /**
     * The advertising ID, xIfa and consent are read inside the map on every emission rather than
     * cached. A missing xIfa is shown as "N/D", and missing consent falls back to a default
     * ConsentInformation().
     */
    fun execute(): Flow<AppInfoUI> = debuggingSuiteRepository.appDetails.map { appDetails ->
        appDetails?.let { data ->
            AppInfoUI(
                appKey = data.appKey,
                sdkVersion = data.sdkVersion,
                appVersion = data.appVersion,
                bundleId = data.bundleId,
                ifa = advertisingIdRetriever.retrieveAdvertisingId(context),
                xIfa = xIfaProvider.provide() ?: "N/D",
                consentInformation = consentRepository.get() ?: ConsentInformation()
            )
        } ?: AppInfoUI.noData()
    }
}
