/*
 * Screen contract for the integration report: flows of app info, network info and share data, plus
 * a share action and teardown.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow

internal interface IntegrationReportContract {
    val appInfoUI: Flow<AppInfoUI>
    val networkInfo: Flow<NetworkInfo>
    val shareInfo: Flow<ShareInfo>
    fun onShareClicked()
    fun onCleared()
}
