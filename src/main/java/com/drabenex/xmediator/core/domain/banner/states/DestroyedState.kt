/*
 * State after Destroy; it defines no transitions of its own, using BannerState's default.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object DestroyedState : BannerState
