/*
 * Counts in fixed steps toward a limit: with limit 1000 and increment 250, completed turns true
 * after four increase calls.
 */
package com.drabenex.xmediator.core.domain.banner

/**
 * Simple class to control elapsed time.
 */

internal class ElapsedTime(private var limit: Long, private var increment: Long) {

    private var time: Long = 0

    fun reset() {
        time = 0
    }

    fun increase() {
        time += increment
    }

    fun completed(): Boolean = time >= limit
}
