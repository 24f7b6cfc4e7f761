/*
 * SessionManager calls this on each registered observer whenever it starts a new session.
 */
package com.drabenex.xmediator.core.domain.initialization

interface SessionChangeObserver {

    fun sessionChanged()

}
