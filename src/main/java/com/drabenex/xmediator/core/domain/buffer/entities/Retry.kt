/*
 * Backoff settings. The defaults give delays from 10 s, doubling up to 640 s.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

data class Retry(
    val initialDelayMillis: Long = 10_000L,
    val limit: Int = 6,
    val base: Int = 2,
)
