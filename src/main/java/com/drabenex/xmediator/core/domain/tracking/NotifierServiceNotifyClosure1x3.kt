/*
 * Builds the log message confirming that an event was notified, tagged with the service's uuid in
 * parentheses.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.infrastructure.dto.eventName

internal class NotifierServiceNotifyClosure1x3(
    private val service: NotifierService,
    private val event: Event,
) : () -> String {

    override fun invoke(): String {
        return "(${service.uuid}) ${event.eventName()} event notified"
    }
}
