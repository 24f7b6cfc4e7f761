/*
 * Collects network initialization results from a flow and turns each one into report content: an
 * error message for an uninitialized, failed or adapter-less state, otherwise the adapter lists.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo

import kotlinx.coroutines.flow.FlowCollector

internal class IntegrationReportActivityAddIntegrationsSectionClosure1x1(
    private val activity: IntegrationReportActivity
) : FlowCollector<NetworkInfo> {
    override suspend fun emit(value: NetworkInfo) {
        when (value) {
            NetworkInfo.SdkNotInitialized ->
                activity.setErrorMessage(R.string.com_weldedor_string_sdk_integrations_missing_init)
            NetworkInfo.Failed ->
                activity.setErrorMessage(R.string.com_weldedor_string_sdk_integrations_init_failed)
            is NetworkInfo.Success ->
                if (value.hasNoAdapters()) {
                    activity.setErrorMessage(R.string.com_weldedor_string_sdk_integrations_empty)
                } else {
                    // Successful adapters are added before missing ones, and each call receives
                    // only its own list from the Success value.
                    activity.addSdkIntegrations(value.successAdapters)
                    activity.addMissingIntegrations(value.missingAdapters)
                }
        }
    }
}
