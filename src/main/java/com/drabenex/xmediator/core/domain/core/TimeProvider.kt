/*
 * Abstracts the current time in milliseconds so clocks can be swapped.
 */
package com.drabenex.xmediator.core.domain.core

interface TimeProvider {

    fun nowInMilliseconds(): Long

}
