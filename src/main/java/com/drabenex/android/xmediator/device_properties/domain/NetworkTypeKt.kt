/*
 * Wraps a network type as one entry, so MOBILE_4G becomes mobile_4g.
 */
@file:JvmName("NetworkTypeKt")

package com.drabenex.android.xmediator.device_properties.domain

import java.util.Locale

fun NetworkType.mapOf(): Map<String, String> {
    return mapOf(key(Key.CONNECTION_TYPE) to name.lowercase(Locale.US))
}
