/*
 * Builds, only when invoked, a message with a found network's name and adapter version, such as
 * "Found A adapter version 1.2".
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal class IntegrationReportActivityAddSdkIntegrationsClosure(
    private val item: NetworkStatus.Successful
) : () -> String {

    override fun invoke(): String = "Found ${item.name} adapter version ${item.adapterVersion}"
}
