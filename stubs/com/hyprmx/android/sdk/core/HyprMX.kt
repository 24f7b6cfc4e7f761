// Stand-in for the HyprMX SDK core (com.hyprmx.android.sdk.core), which no registry serves: the members
// mediation/hyprmx calls. initialize() completes on the main Looper for a usable distributor id (not blank) and
// fails for a blank one; getPlacement() hands out one Placement per name.
package com.hyprmx.android.sdk.core

import android.content.Context
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.placement.Placement
import standin.ads.onMain

enum class HyprMXState { NOT_INITIALIZED, INITIALIZATION_COMPLETE }

enum class HyprMXErrors { NO_FILL, INVALID_PLACEMENT, DISPLAY_ERROR }

interface HyprMXIf {
    interface HyprMXInitializationListener {
        fun initializationComplete()
        fun initializationFailed()
    }
}

object HyprMX {
    var initializationState = HyprMXState.NOT_INITIALIZED
        private set

    private var consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    private val placements = mutableMapOf<String, Placement>()

    fun initialize(
        context: Context,
        distributorId: String,
        userId: String,
        consentStatus: ConsentStatus,
        listener: HyprMXIf.HyprMXInitializationListener,
    ) = initialize(context, distributorId, userId, consentStatus, false, listener)

    fun initialize(
        context: Context,
        distributorId: String,
        userId: String,
        consentStatus: ConsentStatus,
        ageRestrictedUser: Boolean,
        listener: HyprMXIf.HyprMXInitializationListener,
    ) {
        this.consentStatus = consentStatus
        onMain {
            if (distributorId.isBlank()) {
                initializationState = HyprMXState.NOT_INITIALIZED
                listener.initializationFailed()
            } else {
                initializationState = HyprMXState.INITIALIZATION_COMPLETE
                listener.initializationComplete()
            }
        }
    }

    fun setConsentStatus(consentStatus: ConsentStatus) {
        this.consentStatus = consentStatus
    }

    fun getPlacement(placementName: String): Placement = placements.getOrPut(placementName) { Placement(placementName) }
}
