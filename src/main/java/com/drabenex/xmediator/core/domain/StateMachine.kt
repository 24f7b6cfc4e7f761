/*
 * Generic state machine in which each state picks its own successor for an action. A transition
 * either stores the new state and runs onSuccess, or passes the current state and action to every
 * registered invalid-transition callback.
 */
package com.drabenex.xmediator.core.domain

class StateMachine<Action>(initialState: BaseState<Action>) {

    interface BaseState<Action> {
        /**
         * Returning null by default means a state rejects every action unless it overrides this.
         */
        fun transition(action: Action): BaseState<Action>? = null
    }

    private val invalidTransitionCallbacks: MutableSet<(BaseState<Action>, Action) -> Unit> = mutableSetOf()
    var state: BaseState<Action> = initialState
        internal set

    fun transition(
        action: Action,
        onSuccess: () -> Unit
    ) {
        val newState = state.transition(action)

        if (newState != null) {
            state = newState
            onSuccess()
        } else {
            onInvalidTransition(state, action)
        }
    }

    fun addInvalidTransitionCallback(
        state: BaseState<Action>,
        action: Action,
        invalidTransitionCallback: () -> Unit
    ) {
        // Each registration wraps a new lambda, so repeated registrations are all kept and all
        // fire. The state and action are matched with equals.
        invalidTransitionCallbacks.add { currentState, currentAction ->
            if (state == currentState && action == currentAction) {
                invalidTransitionCallback()
            }
        }
    }

    fun onInvalidTransition(state: BaseState<Action>, action: Action) {
        invalidTransitionCallbacks.forEach { it(state, action) }
    }
}
