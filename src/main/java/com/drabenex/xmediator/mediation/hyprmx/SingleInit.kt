/*
 * Remembers the params of the last completed HyprMX init and decides whether a new init is needed.
 * Callers check isInitializedFor first, then record the params with wasInitializedWith after
 * initializing. Until anything is recorded, only the SDK's own state decides.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXState

internal class SingleInit {
    var lastInitParams: HyprMXInitParams? = null
        private set

    fun isInitializedFor(params: HyprMXInitParams): Either<AdapterLoadError, Boolean> {
        // A different distributor id is an error, not a cue to re-initialize.
        lastInitParams?.takeIf { it.distributorId != params.distributorId }?.let {
            return error(AdapterLoadError.ReInitialization)
        }

        // A changed child-directed flag yields false even when the SDK reports complete.
        lastInitParams?.takeIf { it.consent.isChildDirected != params.consent.isChildDirected }
            ?.let {
                // we need reset and re-initialize sdk
                return success(false)
            }

        // With matching or no recorded params, the SDK's state decides.
        return success(
            HyprMX.initializationState == HyprMXState.INITIALIZATION_COMPLETE
        )
    }

    fun wasInitializedWith(params: HyprMXInitParams) {
        lastInitParams = params
    }
}
