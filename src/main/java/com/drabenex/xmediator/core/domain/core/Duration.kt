/*
 * Wraps a millisecond count without boxing; the private constructor leaves fromMilliseconds and
 * ZERO as the only ways to build one.
 */
package com.drabenex.xmediator.core.domain.core

import kotlin.time.Duration.Companion.milliseconds

@JvmInline
value class Duration private constructor(private val milliseconds: Long) {

    fun inMilliseconds(): Long = milliseconds

    /**
     * There is no floor at zero: 300 minus 500 gives -200.
     */
    operator fun minus(other: Duration) = Duration(milliseconds - other.milliseconds)

    fun toKotlinDuration(): kotlin.time.Duration = milliseconds.milliseconds

    companion object {
        val ZERO = Duration(0)

        fun fromMilliseconds(milliseconds: Long) = Duration(milliseconds)
    }
}
