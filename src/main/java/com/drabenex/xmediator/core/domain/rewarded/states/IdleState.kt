/*
 * Starting state: Load begins loading, Destroy cancels, and any other action, including Show,
 * returns null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object IdleState : FullscreenState {
  override fun transition(action: FullscreenAction): FullscreenState? {
    return when (action) {
      FullscreenAction.Load -> LoadingState
      FullscreenAction.Destroy -> CancelledState
      else -> null
    }
  }
}
