/*
 * Holds the banner's StateMachine, which starts in EmptyState, and registers
 * notifyLoadErrorAlreadyUsed as its invalid-transition callback for Load in DestroyedState.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

internal class BannerStateMachine(notifyLoadErrorAlreadyUsed: () -> Unit) {

    @JvmField
    internal val stateMachine: StateMachine<BannerAction> = StateMachine(EmptyState)

    init {
        stateMachine.addInvalidTransitionCallback(DestroyedState, BannerAction.Load, notifyLoadErrorAlreadyUsed)
    }

    internal val state: StateMachine.BaseState<BannerAction>
        get() = stateMachine.state

    /**
     * Passes the action and onSuccess straight to the underlying state machine.
     */
    fun transition(action: BannerAction, onSuccess: () -> Unit) {
        stateMachine.transition(action, onSuccess)
    }
}
