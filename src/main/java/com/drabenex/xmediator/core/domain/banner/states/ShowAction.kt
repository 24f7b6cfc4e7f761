/*
 * Records each adapter show callback as a value, so BannerAdapterWrapper can queue it and replay
 * it later; FailedToShow keeps its error.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal sealed class ShowAction {
    object Impression : ShowAction()
    data class FailedToShow(val adapterShowError: AdapterShowError) : ShowAction()
    object Showed : ShowAction()
    object Clicked : ShowAction()
    object Dismissed : ShowAction()
}
