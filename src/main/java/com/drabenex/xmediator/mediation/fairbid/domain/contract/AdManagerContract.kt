/*
 * Lets a placement hold a bidding listener and a mediation listener, registered and removed
 * separately, and reports whether a placement is already registered.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.contract

interface AdManagerContract {
    fun registerBiddingListener(placementId: String, listener: FairBidCustomListener)
    fun registerMediationListener(placementId: String, listener: FairBidCustomListener)
    fun isAlreadyRegistered(placementId: String): Boolean
    fun unregisterMediationListener(placementId: String)
    fun unregisterBiddingListener(placementId: String)
}
