/*
 * Supplies wall-clock time in milliseconds from System.currentTimeMillis.
 */
package com.drabenex.xmediator.core.domain.core

class StandardClockTimeProvider : TimeProvider {

    override fun nowInMilliseconds() = System.currentTimeMillis()

}
