/*
 * Keeps weak references to watched objects, each with a description, and logs every new watch
 * together with the number of references still held.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

/**
 * Logs the objects that were released; nothing else holds them.
 */
object LeakDetectorDefault : LeakDetector {
    private val watched = mutableListOf<Pair<WeakReference<Any>, String>>()

    @Synchronized
    override fun watch(watchedObject: Any, description: String) {
        // Pruning cleared references first keeps the list from growing, so the logged count covers
        // only uncollected objects plus the new one.
        watched.removeAll { it.first.get() == null }
        watched.add(WeakReference(watchedObject) to description)
        XMediatorLogger.debug { "(LeakDetector) watching ${watchedObject.javaClass.simpleName}: $description (${watched.size} watched)" }
    }
}
