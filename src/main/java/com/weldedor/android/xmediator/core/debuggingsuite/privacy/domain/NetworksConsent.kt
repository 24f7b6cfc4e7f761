/*
 * Result of looking up network consent. It is either NotAvailable, which is also the view model's
 * starting state, or Success, which sorts networks into granted, not-granted and unavailable
 * lists.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

internal sealed class NetworksConsent {

    class Success(
        val tcfGrantedNetworks: List<NetworkConsent>,
        val acGrantedNetworks: List<NetworkConsent>,
        val tcfNotGrantedNetworks: List<NetworkConsent>,
        val acNotGrantedNetworks: List<NetworkConsent>,
        val unavailableNetworks: List<NetworkConsent>
    ) : NetworksConsent()

    object NotAvailable : NetworksConsent()

}
