package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * State machine used by fullscreen ads to keep state.
 * NotifyError functions work as follows:
 * [[notifyLoadErrorAlreadyUsed]] is used when "load" is requested in any of the following states: NoFillState, RequestFailedState, DismissedState, ShowFailedState, CancelledState and DestroyedState (also LoadedState and ShowingState unless the relaxed fullscreen state machine toggle is enabled).
 * [[notifyShowErrorAlreadyUsed]] is used when "show" is requested after "load" was requested in any of the following states: NoFill, RequestFailed, Dismissed, ShowFailed, Cancelled and Destroyed
 * [[notifyShowErrorNotRequested]] is used when no load or show has been requested
 * [[notifyShowErrorLoading]] is used when "show" is requested while loading
 */
internal class FullscreenStateMachine(notifyLoadErrorAlreadyUsed: () -> Unit, notifyShowErrorAlreadyUsed: () -> Unit, notifyShowErrorNotRequested: () -> Unit, notifyShowErrorLoading: () -> Unit) {

  /**
   * Starts in IdleState; this class changes the state only through transition().
   */
  private val stateMachine = StateMachine<FullscreenAction>(initialState = IdleState)
  internal val state: StateMachine.BaseState<FullscreenAction> get() = stateMachine.state

  init {
    stateMachine.addInvalidTransitionCallback(NoFillState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
    stateMachine.addInvalidTransitionCallback(RequestFailedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
    // Read once at construction; when relaxed, Load in LoadedState or ShowingState gets no
    // already-used callback.
    if (!XMediatorToggles.fullscreenRelaxedStateMachineEnabled) {
      stateMachine.addInvalidTransitionCallback(LoadedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
      stateMachine.addInvalidTransitionCallback(ShowingState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
    }
    stateMachine.addInvalidTransitionCallback(DismissedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
    stateMachine.addInvalidTransitionCallback(ShowFailedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
    stateMachine.addInvalidTransitionCallback(DestroyedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
    stateMachine.addInvalidTransitionCallback(CancelledState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)

    stateMachine.addInvalidTransitionCallback(NoFillState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
    stateMachine.addInvalidTransitionCallback(RequestFailedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
    stateMachine.addInvalidTransitionCallback(DismissedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
    stateMachine.addInvalidTransitionCallback(ShowFailedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
    stateMachine.addInvalidTransitionCallback(CancelledState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
    stateMachine.addInvalidTransitionCallback(DestroyedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
    // Show before any Load reports not requested; Show while loading reports loading.
    stateMachine.addInvalidTransitionCallback(IdleState, FullscreenAction.Show, notifyShowErrorNotRequested)
    stateMachine.addInvalidTransitionCallback(LoadingState, FullscreenAction.Show, notifyShowErrorLoading)
  }

  /**
   * The state is set before onSuccess runs, so the callback sees the new state. On a rejected
   * action the state is unchanged. Pairs with no callback registered above, such as Fill in
   * IdleState, are passed to onInvalidTransition the same way.
   */
  fun transition(action: FullscreenAction, onSuccess: () -> Unit) {
    // let yields Unit, which is never null, so run executes only when transition returns null.
    stateMachine.state.transition(action)?.let {
      stateMachine.state = it
      onSuccess()
    }
      ?: run {
        stateMachine.onInvalidTransition(stateMachine.state, action)
      }
  }

}
