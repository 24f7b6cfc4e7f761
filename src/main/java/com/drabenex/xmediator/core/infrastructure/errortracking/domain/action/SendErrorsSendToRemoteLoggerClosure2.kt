package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

/**
 * Wraps a fixed string as a lazy message supplier that returns it unchanged.
 */
internal class SendErrorsSendToRemoteLoggerClosure2(private val message: String) : () -> String {
    override fun invoke(): String = message
}
