/*
 * Common type for banner states; transition keeps StateMachine.BaseState's default unless a state
 * overrides it.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

interface BannerState : StateMachine.BaseState<BannerAction> {
    override fun transition(action: BannerAction): StateMachine.BaseState<BannerAction>? =
    super.transition(action)

}
