/*
 * Sends a tracking event and its payload to the notifier API, retrying calls that fail. The
 * waterfall pacing toggle picks which of two endpoints is called. notify makes one trace ID,
 * converts the payload to its DTO and hands the call to retry. Its final Response goes through
 * handleRequest to become the Either result.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.tracking.Event
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.tracking.NotifierRepository
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDto
import com.drabenex.xmediator.core.infrastructure.dto.eventName
import com.drabenex.xmediator.core.infrastructure.providers.UUIDGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.Response

internal class NotifierRepositoryDefault(
    private val notifierApi: NotifierApi,
    private val uuidGenerator: UUIDGenerator,
    private val dispatchers: CoroutineDispatchers = CoroutineDispatchers()
) : NotifierRepository {

    override suspend fun notify(
        event: Event,
        payload: NotificationPayload
    ): Either<HttpError, Unit> {
        return handleRequest {
            // Made once, before any attempt, so every retry of this notification sends the same
            // trace ID.
            val traceId = uuidGenerator.generate()
            if (XMediatorToggles.isWaterfallPacingEnabled) {
                retry(times = 2) {
                    notifierApi.notifyX3m(traceId, event.eventName(), NotificationPayloadDto.from(payload))
                }
            } else {
                retry(times = 2) {
                    notifierApi.notify(traceId, event.eventName(), NotificationPayloadDto.from(payload))
                }
            }
        }
    }

    /**
     * Makes up to times calls. With times = 2 there is one guarded attempt, then a 2000 ms wait,
     * then a last call whose response or exception is passed on.
     */
    private suspend fun retry(
        times: Int,
        delay: Long = 2000,
        block: suspend () -> Response<Unit>
    ): Response<Unit> {
        // A successful response returns at once. An unsuccessful response or a caught exception
        // falls through to the wait.
        repeat(times - 1) {
            try {
                val response = block()
                if (response.isSuccessful) return response
            } catch (exception: Exception) {
                XMediatorLogger.error(Category.apiRequest) { "Error: ${exception.message}" }
                XMediatorLogger.debug(Category.apiRequest) { "Stacktrace: ${exception.stackTrace.joinToString("\n")}" }
            }
            withContext(dispatchers.IO) {
                delay(delay)
            }
        }
        XMediatorLogger.warning(Category.apiRequest) { "Retrying notification after error." }
        // This call is outside the try, so its exception reaches the caller and a failed response
        // is returned as is. With times of 1 or less, it is the only call.
        return block()
    }
}
