/*
 * Extension helpers for property maps: JSON serialization and typed lookup, matching keys by their
 * toString().
 */
@file:JvmName("DevicePropertiesKt")

package com.drabenex.android.xmediator.device_properties

import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.Key
import org.json.JSONObject

fun Map<String, Any>.toJsonString(): String = JSONObject(this).toString()

/**
 * Returns default only when the key is absent. A present value is cast unchecked to T.
 */
fun <T : Any?> Map<String, Any>.retrieve(key: Key, default: T): T {
    return if (this.containsKey(key.toString())) {
        this[key.toString()] as T
    } else {
        default
    }
}

/**
 * Same lookup, for CustomKey.
 */
fun <T : Any?> Map<String, Any>.retrieve(key: CustomKey, default: T): T {
    return if (this.containsKey(key.toString())) {
        this[key.toString()] as T
    } else {
        default
    }
}
