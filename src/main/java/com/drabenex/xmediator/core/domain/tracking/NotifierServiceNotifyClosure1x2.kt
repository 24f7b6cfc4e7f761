/*
 * Builds the log message for a failed notification, tagged with the service's uuid in parentheses
 * and including the HttpError's message.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.infrastructure.dto.eventName
import kotlin.Unit

internal class NotifierServiceNotifyClosure1x2(
    private val service: NotifierService,
    private val event: Event,
    private val result: Either<HttpError, Unit>,
) : () -> String {

    override fun invoke(): String {
        // Call this only when result is Either.Error; the unchecked cast throws a
        // ClassCastException for any other Either.
        return "(${service.uuid}) Failed to notify ${event.eventName()} event. " +
                "Message: ${(result as Either.Error).error.message}"
    }
}
