/*
 * Backs the integration report screen. Construction launches two coroutines that copy each value
 * from the network-info and app-info use-case flows into state flows that start as placeholders. A
 * share click turns the current values into a ShareInfo and emits it, and onCleared cancels the
 * scope, which ends all of this.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetNetworksInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class IntegrationReportViewModel(
    private val getAppInfo: GetAppInfo,
    private val getNetworksInfo: GetNetworksInfo,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().computation)
) : IntegrationReportContract {
    private val _appInfoUI: MutableStateFlow<AppInfoUI> = MutableStateFlow(AppInfoUI.noData())
    override val appInfoUI: Flow<AppInfoUI> = _appInfoUI

    private val _networkInfo: MutableStateFlow<NetworkInfo> = MutableStateFlow(NetworkInfo.SdkNotInitialized)
    override val networkInfo: Flow<NetworkInfo> = _networkInfo

    /**
     * With no replay and no buffer, an emit made while nobody collects returns at once and the
     * share event is lost.
     */
    private val _shareInfo = MutableSharedFlow<ShareInfo>()
    override val shareInfo: Flow<ShareInfo> = _shareInfo.asSharedFlow()

    init {
        coroutineScope.launch {
            getNetworksInfo.execute().collect { networkInfo ->
                this@IntegrationReportViewModel._networkInfo.value = networkInfo
            }
        }
        coroutineScope.launch {
            getAppInfo.execute().collect { info ->
                this@IntegrationReportViewModel._appInfoUI.value = info
            }
        }
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            // Reads whatever the state flows hold now, so a click before loading finishes shares
            // placeholder data.
            val share = ShareInfo.from(_appInfoUI.value, _networkInfo.value)
            _shareInfo.emit(share)
        }
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }
}
