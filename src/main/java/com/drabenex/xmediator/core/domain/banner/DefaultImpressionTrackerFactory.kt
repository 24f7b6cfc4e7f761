/*
 * Creates an ImpressionTracker per uuid, each with its own CoroutineDispatchers instance and a new
 * scope running on that instance's computation dispatcher.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope

internal class DefaultImpressionTrackerFactory : ImpressionTrackerFactory {

    override fun create(uuid: String): ImpressionTracker =
        with(CoroutineDispatchers()) {
            ImpressionTracker(
                coroutineScope = CoroutineScope(computation),
                coroutineDispatchers = this,
                taskName = "Impression tracker",
                uuid = uuid
            )
        }
}
