/*
 * A banner is loaded: Load starts a refresh, Destroy destroys, and load outcomes are rejected with
 * null.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object LoadedState : BannerState {

    override fun transition(action: BannerAction): BannerState? = when (action) {
        BannerAction.Load -> RefreshingState
        BannerAction.Destroy -> DestroyedState
        else -> null
    }
}
