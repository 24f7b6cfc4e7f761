/*
 * Provides a fixed report for when the SDK is not initialized: app info is one placeholder value,
 * network info is one SdkNotInitialized value, and share info never emits.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class IntegrationReportNotInitialized : IntegrationReportContract {
    override val appInfoUI: Flow<AppInfoUI> = flowOf(AppInfoUI.noData())
    override val networkInfo: Flow<NetworkInfo> = flowOf(NetworkInfo.SdkNotInitialized)
    /**
     * An empty flow completes at once, so share collectors get nothing and clicking share has no
     * effect.
     */
    override val shareInfo: Flow<ShareInfo> = emptyFlow<ShareInfo>()

    override fun onShareClicked() = Unit
    override fun onCleared() = Unit
}
