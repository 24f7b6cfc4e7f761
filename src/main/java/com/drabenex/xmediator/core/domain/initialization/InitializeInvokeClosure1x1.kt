/*
 * Produces an initialization failure message with the error code and message from a failed Either.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse

internal class InitializeInvokeClosure1x1(
    private val initResponse: Either<InitResult.Error, InitResponse>,
) : () -> String {
    /**
     * Both casts are unchecked, so this must only be built from an Either.Error; a success value
     * throws ClassCastException when invoked.
     */
    override fun invoke(): String =
        "Initialization failure: Code=${(initResponse as Either.Error).error.errorCode}, Message=${(initResponse as Either.Error).error.message}"
}
