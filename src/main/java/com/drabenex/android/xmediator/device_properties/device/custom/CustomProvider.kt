/*
 * Keeps caller-added properties in three buckets by info level and returns a merged map filtered
 * by the requested level. Low entries are always returned, medium ones at MEDIUM or above, and
 * high ones only at HIGH.
 */
package com.drabenex.android.xmediator.device_properties.device.custom

import android.app.Application
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider

class CustomProvider(
    private val infoLevel: InfoLevel = InfoLevel.LOW
) : PropertyProvider {

    private var lowMap: MutableMap<String, Any> = mutableMapOf()
    private var mediumMap: MutableMap<String, Any> = mutableMapOf()
    private var highMap: MutableMap<String, Any> = mutableMapOf()

    override fun initialize(application: Application) {}

    override fun getInfoMap(
        infoLevel: InfoLevel
    ): Map<String, Any> {
        // UNSET falls back to the constructor's level, which is LOW by default.
        val finalLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel
        // Later maps win on duplicate keys, so a key stored as both low and high yields the high
        // value at HIGH.
        return lowMap + getMediumMap(finalLevel) + getHighMap(finalLevel)
    }

    private fun getHighMap(infoLevel: InfoLevel): Map<String, Any> =
        if (infoLevel == InfoLevel.HIGH) highMap else emptyMap()

    private fun getMediumMap(infoLevel: InfoLevel): Map<String, Any> =
        if (infoLevel >= InfoLevel.MEDIUM) mediumMap else emptyMap()

    override fun close() {
        lowMap.clear()
    }

    fun addProperty(property: Pair<String, Any>, infoLevel: InfoLevel = InfoLevel.LOW) {
        when (infoLevel) {
            // UNSET entries go to the low bucket, so they are returned at every level.
            InfoLevel.LOW, InfoLevel.UNSET -> lowMap[property.first] = property.second
            InfoLevel.MEDIUM -> mediumMap[property.first] = property.second
            InfoLevel.HIGH -> highMap[property.first] = property.second
        }
    }
}
