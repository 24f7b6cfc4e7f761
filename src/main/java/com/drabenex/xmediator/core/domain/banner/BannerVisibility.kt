/*
 * Three results of a viewability check, from fully hidden to visible.
 */
package com.drabenex.xmediator.core.domain.banner

sealed class BannerVisibility {
    object Hidden : BannerVisibility()
    object Obstructed : BannerVisibility()
    object Visible : BannerVisibility()
}
