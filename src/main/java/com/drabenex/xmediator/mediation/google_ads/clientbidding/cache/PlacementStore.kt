package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one item per placement.
 */
internal class PlacementStore<T : Any> {
    private val items = ConcurrentHashMap<String, T>()

    fun save(placement: String, item: T) {
        items[placement] = item
    }

    fun get(placement: String): T? = items[placement]

    // True when there was an item to remove
    fun remove(placement: String): Boolean = items.remove(placement) != null
}
