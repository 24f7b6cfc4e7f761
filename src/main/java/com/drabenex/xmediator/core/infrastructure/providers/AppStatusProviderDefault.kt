/*
 * Builds a fresh AppStatus on every get call. It combines the networks reported by the
 * StatsRepository with readings from the memory, lifecycle, custom and WebView device property
 * providers. Nothing is cached, so each call queries both sources again.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecycleProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.device.software.WebViewProvider
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.retrieve
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider

internal class AppStatusProviderDefault(
    private val statsRepository: StatsRepository
) : AppStatusProvider {
    /**
     * Example: with no ready networks and no memory data, the result has readyPartners null and
     * every memory field null, and visibility is the only field that may still be set.
     */
    override fun get(): AppStatus {
        val networks = statsRepository.getNetworks()
        val info = DeviceProperties.getInfoMap(
            listOf(
                MemoryProvider::class,
                LifecycleProvider::class,
                CustomProvider::class,
                WebViewProvider::class
            )
        )

        // Absent visibility becomes an empty string, but absent memory, ANR and crash readings
        // become null. An empty network list is likewise sent as null instead of an empty list.
        return AppStatus(
            visibility = info.retrieve(Key.LIFECYCLE_APP_VISIBILITY, ""),
            readyPartners = networks.ifEmpty { null },
            memoryAppUsage = info.retrieve(Key.MEMORY_APP_USAGE, null),
            memoryAppFree = info.retrieve(Key.MEMORY_APP_FREE_PERCENTAGE, null),
            memoryAppThreshold = info.retrieve(Key.MEMORY_APP_MAX, null),
            anrTotal = info.retrieve(Key.TOTAL_ANR, null),
            crashTotal = info.retrieve(Key.TOTAL_CRASH, null)
        )
    }
}
