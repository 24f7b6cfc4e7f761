/*
 * Reports a successful initialization to the callback by wrapping the response's session id in
 * InitResult.Success; the scope argument goes unused.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse

import kotlinx.coroutines.CoroutineScope

internal class InitializeInvokeClosure1x4(
    private val initCallback: (InitResult) -> Unit,
    private val initResponse: Either<InitResult.Error, InitResponse>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // initResponse must be Either.Success, or the cast throws before the callback runs.
        initCallback(InitResult.Success((initResponse as Either.Success).value.sessionId))
    }
}
