package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

/**
 * Lazily yields the exception's message prefixed with "Error:". A null message is printed as
 * "null".
 */
internal class SendErrorsRetryClosure2x1(private val e: Exception) : () -> String {
    override fun invoke(): String = "Error: ${e.message}"
}
