package com.drabenex.xmediator.core.infrastructure.repositories

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps local params in memory under a generated unique key, so they can be
 * retrieved (and discarded) later using that key.
 */
internal object LocalParamsPrebidRepository {

    const val LOCAL_PARAMS_ID_KEY = "local_params_id"
    private val localParams = ConcurrentHashMap<String, Map<String, Any>>()

    /**
     * Each call gets a fresh random key, so an entry stays until getAndForget removes it.
     */
    fun store(value: Map<String, Any>): Map<String, String> {
        val key = getUniqueKey()
        localParams[key] = value
        return mapOf(LOCAL_PARAMS_ID_KEY to key)
    }

    /**
     * An unknown key returns only extraData. On a key clash, extraData wins over the stored value.
     */
    fun getAndForget(key: String, extraData: Map<String, Any> = emptyMap()): Map<String, Any> {
        val data = localParams[key] ?: emptyMap()
        localParams.remove(key)
        return data + extraData
    }

    private fun getUniqueKey() = UUID.randomUUID().toString()
}
