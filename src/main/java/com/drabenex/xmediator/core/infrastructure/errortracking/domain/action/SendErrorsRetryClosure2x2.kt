package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

/**
 * Lazily yields the exception's stack frames, one frame per line, each rendered through its
 * toString.
 */
internal class SendErrorsRetryClosure2x2(private val e: Exception) : () -> String {
    override fun invoke(): String = "Stacktrace: ${e.stackTrace.joinToString("\n")}"
}
