/*
 * Records one named network's initialization outcome as Success, or as Failure with an instance
 * error, built from an adapter load Either by the companion factory.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError

sealed class NetworkInitResult(
    val name: String
) {
    class Success(name: String) : NetworkInitResult(name)
    class Failure(name: String, val error: InstanceError) : NetworkInitResult(name)

    companion object {
        /**
         * The name carries over unchanged, and Either.Error becomes Failure through
         * toInstanceError.
         */
        fun create(name: String, result: Either<AdapterLoadError, Unit>): NetworkInitResult {
            return when (result) {
                is Either.Success -> Success(name)
                is Either.Error -> Failure(name, result.error.toInstanceError())
            }
        }
    }
}
