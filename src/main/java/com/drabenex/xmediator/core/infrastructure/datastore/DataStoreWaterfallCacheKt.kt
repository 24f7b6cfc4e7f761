/*
 * Provides the waterfall-cache log category and a helper that marks event parameters as served
 * from the cached waterfall.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("WATERFALL-CACHE")
internal val Category.Companion.WaterfallCache get() = logCategory

const val CACHED_WATERFALL_KEY = "cached_waterfall"

fun Map<String, Any>?.addCacheParam(): Map<String, Any> {
    val event = CACHED_WATERFALL_KEY to true
    // A null receiver yields a single-entry map; if the key already exists, the new map overwrites
    // its value with true.
    return if (this != null) this + event else mapOf(event)
}
