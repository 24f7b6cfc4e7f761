/*
 * During display, Dismissed or FailedToShow ends the show and Destroy cancels; other actions, such
 * as Load or Show, return null, an invalid transition.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object ShowingState : FullscreenState {
  override fun transition(action: FullscreenAction): FullscreenState? {
    return when (action) {
      FullscreenAction.Dismissed -> DismissedState
      FullscreenAction.FailedToShow -> ShowFailedState
      FullscreenAction.Destroy -> CancelledState
      else -> null
    }
  }
}
