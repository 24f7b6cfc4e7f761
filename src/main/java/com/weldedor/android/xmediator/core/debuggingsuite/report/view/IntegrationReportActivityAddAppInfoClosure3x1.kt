/*
 * Collects a flow of share data and passes each emitted ShareInfo directly to the activity's share
 * method.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo

import kotlinx.coroutines.flow.FlowCollector

internal class IntegrationReportActivityAddAppInfoClosure3x1(
    private val activity: IntegrationReportActivity
) : FlowCollector<ShareInfo> {

    override suspend fun emit(value: ShareInfo) {
        activity.share(value)
    }
}
