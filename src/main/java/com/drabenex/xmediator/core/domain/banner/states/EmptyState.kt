/*
 * Starting state: Load begins loading, Destroy destroys, and any load outcome is rejected with
 * null.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object EmptyState : BannerState {
    override fun transition(action: BannerAction): BannerState? = when (action) {
        BannerAction.Load -> LoadingState
        BannerAction.Destroy -> DestroyedState
        else -> null
    }
}
