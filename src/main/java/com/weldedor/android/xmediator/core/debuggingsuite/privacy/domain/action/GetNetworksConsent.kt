/*
 * Exposes the per-network consent stream by delegating directly to NetworksConsentService, adding
 * no filtering or mapping of its own.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import kotlinx.coroutines.flow.Flow

internal class GetNetworksConsent(
    private val networksConsentService: NetworksConsentService,
) {
    fun execute(): Flow<NetworksConsent> {
        // Returns the service's flow unchanged.
        return networksConsentService.getNetworksConsent()
    }
}
