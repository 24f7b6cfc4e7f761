/*
 * Once filled, Show starts showing and Destroy cancels; a repeated Load or any other action
 * returns null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object LoadedState : FullscreenState {
  override fun transition(action: FullscreenAction): FullscreenState? {
    return when (action) {
      FullscreenAction.Show -> ShowingState
      FullscreenAction.Destroy -> CancelledState
      else -> null
    }
  }
}
