/*
 * Contract for suspending lookups that turn the configured partners into zero or more network
 * status entries.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal interface NetworkStatusProvider {
    suspend fun provideFor(partners: List<Partner>): List<NetworkStatus>
}
