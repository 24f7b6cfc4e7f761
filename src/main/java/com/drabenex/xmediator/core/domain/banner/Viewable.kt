package com.drabenex.xmediator.core.domain.banner

import kotlinx.coroutines.flow.StateFlow

internal interface Viewable {
    /**
     * As a StateFlow it always holds a value, which new collectors receive first.
     */
    val beingShownFlow: StateFlow<ViewVisibility>

    /**
     * Checks the visibility of the view based on the provided minimum visible area.
     *
     * @param area The minimum area required to consider the view visible.
     * @return the resulting visibility of the view for the given area.
     */
    fun visibilityFor(area: VisibleArea): BannerVisibility
}
