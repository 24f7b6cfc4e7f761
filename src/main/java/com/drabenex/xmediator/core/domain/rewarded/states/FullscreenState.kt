/*
 * Common type for fullscreen states, whose transition maps a FullscreenAction to the next state.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal interface FullscreenState : StateMachine.BaseState<FullscreenAction>
