/*
 * Reached from showing on FailedToShow; overrides no transition of its own.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object ShowFailedState : FullscreenState
