/*
 * Collects typed key-value pairs through a Builder, then freezes them into a read-only snapshot
 * that the typed getters read back. Each getter uses a safe cast, so a missing key and a value
 * stored under another type both yield null.
 */
package com.drabenex.xmediator.core.api.entities

import androidx.annotation.Keep

internal typealias CustomProperty = Any

@Keep
/**
 * Typed custom key-value properties.
 */
public data class CustomProperties(
    private val properties: Map<String, CustomProperty> = emptyMap()
) {

    @Keep
    public class Builder {
        private val properties = mutableMapOf<String, CustomProperty>()
        /**
         * Adding the same key twice keeps only the last value, whatever its type.
         */
        public fun addBoolean(key: String, value: Boolean): Builder = apply { properties[key] = value }
        public fun addInt(key: String, value: Int): Builder = apply { properties[key] = value }
        public fun addLong(key: String, value: Long): Builder = apply { properties[key] = value }
        public fun addFloat(key: String, value: Float): Builder = apply { properties[key] = value }
        public fun addDouble(key: String, value: Double): Builder = apply { properties[key] = value }
        public fun addString(key: String, value: String): Builder = apply { properties[key] = value }
        public fun addStringSet(key: String, value: Set<String>): Builder = apply { properties[key] = value }
        /**
         * Copies the map with toMap, so later Builder calls do not change properties already
         * built.
         */
        public fun build(): CustomProperties = CustomProperties(properties.toMap())
    }

    public fun getBoolean(key: String): Boolean? = properties[key] as? Boolean
    public fun getInt(key: String): Int? = properties[key] as? Int
    public fun getLong(key: String): Long? = properties[key] as? Long
    public fun getFloat(key: String): Float? = properties[key] as? Float
    public fun getDouble(key: String): Double? = properties[key] as? Double
    public fun getString(key: String): String? = properties[key] as? String
    /**
     * The cast checks only that the value is a Set, not the type of its elements.
     */
    public fun getStringSet(key: String): Set<String>? = properties[key] as? Set<String>

    public val all: Map<String, CustomProperty>
        get() = properties
}
