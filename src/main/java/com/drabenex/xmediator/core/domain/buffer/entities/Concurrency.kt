/*
 * Single-field holder for the parallelism setting of the buffer configuration.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

data class Concurrency(
    val parallelism: Int,
)
