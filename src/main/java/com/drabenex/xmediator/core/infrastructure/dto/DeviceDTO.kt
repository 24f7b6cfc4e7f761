/*
 * Converts a tracking Device into a Gson-ready object whose properties each carry the JSON key
 * they are written and read under. The companion factory copies the Device's values field by
 * field, so a DeviceDTO is built from a Device before it is serialized. Only the two web view
 * fields are nullable; a default Gson instance leaves those keys out when they are null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.Device
import com.google.gson.annotations.SerializedName

/**
 * The SerializedName strings, not the Kotlin names, fix the JSON keys, so renaming a property
 * keeps the payload unchanged, while editing a string changes it; for example xifa goes out as
 * "x_ifa".
 */
data class DeviceDTO(
    @SerializedName("country") val country: String,
    @SerializedName("ua") val ua: String,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("orientation") val orientation: String,
    @SerializedName("make") val make: String,
    @SerializedName("model") val model: String,
    @SerializedName("os") val os: String,
    @SerializedName("osv") val osv: String,
    @SerializedName("osvr") val osvr: String,
    @SerializedName("hwv") val hwv: String,
    @SerializedName("h") val h: Int,
    @SerializedName("w") val w: Int,
    @SerializedName("ppi") val ppi: Int,
    @SerializedName("ifa") val ifa: String,
    @SerializedName("x_ifa") val xifa: String,
    @SerializedName("connection_type") val connectionType: String,
    @SerializedName("memory_total") val memoryTotal: Int,
    @SerializedName("memory_free") val memoryFree: Int,
    @SerializedName("memory_threshold") val memoryThreshold: Int,
    @SerializedName("language") val language: String,
    @SerializedName("web_view_package") val webViewPackage: String?,
    @SerializedName("web_view_version") val webViewVersion: String?
) {
    companion object {
        /**
         * Uses named arguments, and no constructor parameter has a default, so a property added to
         * DeviceDTO fails to compile here until it is mapped.
         */
        fun from(device: Device): DeviceDTO = DeviceDTO(
            country = device.country,
            ua = device.ua,
            deviceType = device.deviceType,
            orientation = device.orientation,
            make = device.make,
            model = device.model,
            os = device.os,
            osv = device.osv,
            osvr = device.osvr,
            hwv = device.hwv,
            h = device.h,
            w = device.w,
            ppi = device.ppi,
            ifa = device.ifa,
            xifa = device.xifa,
            connectionType = device.connectionType,
            memoryTotal = device.memoryTotal,
            memoryFree = device.memoryFree,
            memoryThreshold = device.memoryThreshold,
            language = device.language,
            webViewPackage = device.webViewPackage,
            webViewVersion = device.webViewVersion
        )
    }
}
