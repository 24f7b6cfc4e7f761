/*
 * Interface for creating an ImpressionTracker tied to a given uuid.
 */
package com.drabenex.xmediator.core.domain.banner

internal interface ImpressionTrackerFactory {
    fun create(uuid: String): ImpressionTracker
}
