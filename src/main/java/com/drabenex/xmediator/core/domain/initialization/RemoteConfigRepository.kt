/*
 * Storage for remote configuration: key checks, typed reads that may return null, and suspending
 * saves of a whole map.
 */
package com.drabenex.xmediator.core.domain.initialization

internal interface RemoteConfigRepository {
    fun hasKey(key: String): Boolean
    fun <K> getConfig(key: String,classOf: Class<K>): K?
    suspend fun save(value: Map<String, Any>)
}
