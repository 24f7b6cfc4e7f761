/*
 * Builds, only when invoked, a message naming a network whose adapter is missing, such as "Missing
 * adapter for X".
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal class IntegrationReportActivityAddMissingIntegrationsClosure(
    private val item: NetworkStatus.MissingAdapter
) : () -> String {

    override fun invoke(): String = "Missing adapter for ${item.name}"
}
