/*
 * Represents a banner's minimum visible area as either a point count or a percentage.
 */
package com.drabenex.xmediator.core.domain.banner

sealed class VisibleArea {

    data class Points(val value: Long) : VisibleArea()
    data class Percentage(val value: Float) : VisibleArea()

    companion object {

        /**
         * Points win over percentage, so from(50, 0.5f) gives Points(50); with both null the
         * configured default area is used.
         */
        fun from(points: Long?, percentage: Float?): VisibleArea = when {
            points != null -> Points(points)
            percentage != null -> Percentage(percentage)
            else -> ViewabilityConfiguration.default.minVisibleArea
        }
    }
}
