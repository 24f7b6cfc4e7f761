/*
 * Reads circuit breaker settings from remote config under the "circuit_breaker" key, parsed as
 * CircuitBreakerConfigurationDTO.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO

/**
 * The result is nullable, so callers must handle a missing configuration.
 */
internal object DIComponentCircuitBreakerConfigClosure2 : () -> CircuitBreakerConfigurationDTO? {
    override fun invoke(): CircuitBreakerConfigurationDTO? {
        return DIComponent.remoteConfigRepository.getConfig(
            "circuit_breaker",
            CircuitBreakerConfigurationDTO::class.java,
        )
    }
}
