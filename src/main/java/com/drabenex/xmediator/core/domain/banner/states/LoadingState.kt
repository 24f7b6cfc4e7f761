/*
 * First load in progress: Fill reaches LoadedState, NoFill or RequestFailed return to EmptyState,
 * and Destroy destroys.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal object LoadingState : BannerState {

    override fun transition(action: BannerAction): BannerState? = when (action) {
        // With the XMediatorToggles flag on, a second Load is rejected; otherwise the state stays
        // LoadingState.
        BannerAction.Load -> if (XMediatorToggles.bannerRequestCancellingFixEnabled) null else LoadingState
        BannerAction.NoFill -> EmptyState
        BannerAction.Fill -> LoadedState
        BannerAction.Destroy -> DestroyedState
        BannerAction.RequestFailed -> EmptyState
    }
}
