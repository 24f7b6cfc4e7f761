/*
 * Factory for a waterfall repository whose API calls go through a WaterfallApiCircuitBreaker. It
 * wires in the shared waterfall API, the cache, the coroutine dispatchers and the circuit breaker
 * config from DIComponent.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.api.WaterfallApiCircuitBreaker
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryDefault

// Yields null when no circuit breaker configuration is available
internal object DIComponentWaterfallRepositoryWithCircuitBreakerClosure2 : () -> WaterfallRepositoryDefault? {
    override fun invoke(): WaterfallRepositoryDefault? {

        // Copied into a local so that the null check smart-casts the same value that is handed to
        // the breaker.
        val config = DIComponent.circuitBreakerConfig

        return if (config != null) {
            val api = DIComponent.waterfallApi

            WaterfallRepositoryDefault(
                WaterfallApiCircuitBreaker(
                    api,
                    DIComponent.waterfallCache,
                    DIComponent.coroutineDispatchers,
                    config
                )
            )
        } else {
            null
        }
    }
}
