/*
 * Suspends while fetching initialization data for a request, returning an Either that holds an
 * HttpError or the InitResponse.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest

internal interface InitializationRepository {

    suspend fun find(initializationRequest: InitializationRequest): Either<HttpError, InitResponse>
}
