/*
 * Events driving the fullscreen states: caller requests and ad load or show outcomes.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal enum class FullscreenAction {
  Load,
  Show,
  Destroy,
  RequestFailed,
  NoFill,
  Fill,
  Dismissed,
  FailedToShow
}
