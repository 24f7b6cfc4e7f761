/*
 * Wraps a single notifier call as a suspend function of a coroutine scope, so the payload is built
 * only when the closure runs, not when it is created.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope

// Resolves the payload, skips events that should not be tracked and logs the notification outcome.
internal class NotifierServiceNotifyClosure(
    private val payload: suspend () -> NotificationPayload,
    private val service: NotifierService,
    private val event: Event
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val notificationPayload = payload()
        // The tracking check needs the payload's load result, so the payload must be resolved
        // first; a skipped event is still logged at info level.
        if (!service.shouldTrack(event, notificationPayload.loadResult)) {
            XMediatorLogger.info(Category.Notifier, NotifierServiceNotifyClosure1x1(service, event))
            return
        }

        // An Either.Error from the repository is logged at error level together with the result
        // and is not rethrown.
        when (val result = service.notifierRepository.notify(event, notificationPayload)) {
            is Either.Error -> XMediatorLogger.error(Category.Notifier, NotifierServiceNotifyClosure1x2(service, event, result))
            is Either.Success -> XMediatorLogger.info(Category.Notifier, NotifierServiceNotifyClosure1x3(service, event))
        }
    }
}
