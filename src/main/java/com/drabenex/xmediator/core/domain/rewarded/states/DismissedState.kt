/*
 * After a dismissal, Destroy moves to DestroyedState; every other action yields null, meaning an
 * invalid transition.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object DismissedState : FullscreenState {
  override fun transition(action: FullscreenAction): DestroyedState? {
    return when (action) {
      FullscreenAction.Destroy -> DestroyedState
      else -> null
    }
  }
}
