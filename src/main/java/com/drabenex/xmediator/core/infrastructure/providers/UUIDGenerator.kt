/*
 * Gives callers a replaceable source of id strings. The default returns a random UUID.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import java.util.UUID

internal interface UUIDGenerator {
    fun generate(): String
}

internal class DefaultUUIDGenerator : UUIDGenerator {
    override fun generate(): String = UUID.randomUUID().toString()
}
