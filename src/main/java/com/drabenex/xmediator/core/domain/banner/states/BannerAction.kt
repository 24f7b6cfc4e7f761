/*
 * Inputs to the banner state machine: caller requests plus load outcomes.
 */
package com.drabenex.xmediator.core.domain.banner.states

enum class BannerAction {
    Load,
    Destroy,
    RequestFailed,
    NoFill,
    Fill
}
