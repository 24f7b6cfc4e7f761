/*
 * Builds the Device sent with requests from one snapshot of the DeviceProperties info map. Each
 * missing key falls back to an empty string, 0 or, for the web view fields, null. The id comes
 * from the XIfaProvider and the OS name is fixed. The finished Device passes through the
 * ChildDirectedClearProcessor before any caller sees it.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.retrieve
import com.drabenex.xmediator.core.domain.consent.ChildDirectedClearProcessor
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider

/** The [Device] sent in requests, read from [DeviceProperties]; cleared for child-directed users. */
internal class DeviceProviderDefault(
    private val xIfaProvider: XIfaProvider,
    private val childDirectedClearProcessor: ChildDirectedClearProcessor
) : DeviceProvider {

    override suspend fun get(): Device {
        // A single snapshot, so every field comes from the same read.
        val info = DeviceProperties.getInfoMap()
        val device = Device(
            country = info.retrieve(Key.SOFTWARE_COUNTRY, ""),
            ua = info.retrieve(Key.SOFTWARE_USER_AGENT, ""),
            deviceType = info.retrieve(Key.HARDWARE_DEVICE_TYPE, ""),
            orientation = info.retrieve(Key.HARDWARE_ORIENTATION, ""),
            make = info.retrieve(Key.HARDWARE_MAKE, ""),
            model = info.retrieve(Key.HARDWARE_MODEL, ""),
            os = "android",
            osv = info.retrieve(Key.SOFTWARE_OS_VERSION, ""),
            osvr = info.retrieve(Key.SOFTWARE_OS_VERSION_RELEASE, ""),
            hwv = info.retrieve(Key.HARDWARE_VERSION, ""),
            h = info.retrieve(Key.HARDWARE_SCREEN_HEIGHT, 0),
            w = info.retrieve(Key.HARDWARE_SCREEN_WIDTH, 0),
            ppi = info.retrieve(Key.HARDWARE_SCREEN_PPI, 0),
            ifa = info.retrieve(CustomKey.ADS_IFA, ""),
            xifa = xIfaProvider.provide() ?: "",
            connectionType = info.retrieve(Key.CONNECTION_TYPE, ""),
            memoryTotal = info.retrieve(Key.MEMORY_TOTAL, 0),
            memoryFree = info.retrieve(Key.MEMORY_FREE, 0),
            memoryThreshold = info.retrieve(Key.MEMORY_THRESHOLD, 0),
            language = info.retrieve(Key.SOFTWARE_LANGUAGE, ""),
            webViewPackage = info.retrieve(Key.WEB_VIEW_PACKAGE_NAME, null),
            webViewVersion = info.retrieve(Key.WEB_VIEW_PACKAGE_VERSION, null)
        )
        // Every Device returned goes through clearDevice. What gets cleared is decided there.
        return childDirectedClearProcessor.clearDevice(device)
    }
}
