package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetAppInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val xIfaProvider: XIfaProvider,
    private val advertisingIdRetriever: AdvertisingIdRetriever = AdvertisingIdRetriever(),
    private val consentRepository: ConsentInformationRepository
) {

    fun execute(): Flow<AppInfoUI> = debuggingSuiteRepository.getAppDetails().map { appDetails ->
        appDetails?.let { data ->
            AppInfoUI(
                appKey = data.appKey,
                sdkVersion = data.sdkVersion,
                appVersion = data.appVersion,
                appBundle = data.bundleId,
                deviceId = advertisingIdRetriever.retrieveAdvertisingId(context),
                xIFA = xIfaProvider.provide(),
                consentInfo = consentRepository.get()
            )
        } ?: AppInfoUI.noData()
    }
}
