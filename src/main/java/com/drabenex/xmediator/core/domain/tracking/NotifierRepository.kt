/*
 * Notifies about one event with its payload, returning either an HttpError or Unit.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either

internal interface NotifierRepository {

    suspend fun notify(event: Event, payload: NotificationPayload): Either<HttpError, Unit>

}
