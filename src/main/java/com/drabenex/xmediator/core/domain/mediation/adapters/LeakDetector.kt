/*
 * Takes an object to watch, along with a description of why it is watched.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

interface LeakDetector {
    fun watch(watchedObject: Any, description: String)
}
