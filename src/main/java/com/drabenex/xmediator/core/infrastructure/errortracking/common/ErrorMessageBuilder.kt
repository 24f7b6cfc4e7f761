/*
 * Serialises an ErrorReport together with the current device into a compact JSON string. buildFor
 * suspends only to fetch the device, then hands the report's fields to buildErrorMessageInternal.
 * That method writes the required keys with put and the optional ones with putOpt.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import org.json.JSONArray
import org.json.JSONObject

internal class ErrorMessageBuilder(
    private val deviceProvider: DeviceProvider,
) {
    suspend fun buildFor(
        errorReport: ErrorReport,
    ): String {
        val device = deviceProvider.get()

        return buildErrorMessageInternal(
            id = errorReport.id,
            type = errorReport.type,
            timestamp = errorReport.timestamp,
            component = errorReport.component,
            message = errorReport.message,
            threadsCount = errorReport.threadCount,
            stackTraceString = errorReport.stacktrace,
            toggles = errorReport.toggles,
            device = device,
        )
    }


    /**
     * With putOpt, a null argument leaves its key out rather than writing JSON null. For example,
     * a report whose message and threadCount are null yields no "message" or "threads_count" keys.
     */
    private fun buildErrorMessageInternal(
        id: String,
        type: String,
        timestamp: Long,
        component: String?,
        message: String?,
        threadsCount: Int?,
        stackTraceString: String?,
        toggles: Set<String>?,
        device: Device? = null,
    ): String {

        val json = JSONObject()

        json.put("id", id)
        json.put("type", type)
        json.put("timestamp", timestamp)
        json.putOpt("component", component)
        json.putOpt("message", message)
        json.putOpt("threads_count", threadsCount)
        // A non-null set becomes a JSON array of its strings, so an empty set still gives
        // "toggles": [].
        json.putOpt("toggles", toggles?.let(::JSONArray))
        json.putOpt("stacktrace", stackTraceString)

        // The nested object is added only when a device exists, and its null fields are skipped
        // the same way, so it can be {}.
        device?.let {
            val deviceObject = JSONObject().apply {
                putOpt("make", device.make)
                putOpt("model", device.model)
                putOpt("os", device.os)
                putOpt("osv", device.osv)
                putOpt("osvr", device.osvr)
                putOpt("memory_free", device.memoryFree)
                putOpt("memory_threshold", device.memoryThreshold)
                putOpt("memory_total", device.memoryTotal)
                putOpt("web_view_package", device.webViewPackage)
                putOpt("web_view_version", device.webViewVersion)
            }
            json.putOpt("device", deviceObject)
        }

        return json.toString()
    }
}
