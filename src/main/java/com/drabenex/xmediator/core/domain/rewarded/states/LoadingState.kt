/*
 * While loading, the reported outcome picks the next state: RequestFailed, NoFill or Fill; Destroy
 * cancels, and Show or another Load returns null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object LoadingState : FullscreenState {
  override fun transition(action: FullscreenAction): FullscreenState? {
    return when (action) {
      FullscreenAction.RequestFailed -> RequestFailedState
      FullscreenAction.NoFill -> NoFillState
      FullscreenAction.Fill -> LoadedState
      FullscreenAction.Destroy -> CancelledState
      else -> null
    }
  }
}
