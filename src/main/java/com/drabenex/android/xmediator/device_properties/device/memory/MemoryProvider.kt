/*
 * Reports heap figures from the Java runtime on every call. Once initialize has obtained the
 * ActivityManager, it reports device-wide memory as well. All byte counts become whole megabytes
 * by truncation, and DevicePropertiesDebugOverrider can replace the total device memory.
 */
package com.drabenex.android.xmediator.device_properties.device.memory

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.drabenex.android.xmediator.device_properties.DevicePropertiesDebugOverrider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

/** App heap usage (Runtime) and device memory (ActivityManager), in megabytes. */
class MemoryProvider : PropertyProvider {

    private var activityManager: ActivityManager? = null

    override fun initialize(application: Application) {
        activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        val runtime = Runtime.getRuntime()
        // Used heap is the memory the runtime has claimed minus its free part; it is not measured
        // against maxMemory.
        val used = runtime.totalMemory() - runtime.freeMemory()
        val max = runtime.maxMemory()
        // The free percentage is computed against the heap limit in integer math: with a max of
        // 256 MB and 64 MB used, (192 * 100) / 256 = 75.
        val info = mutableMapOf<String, Any>(
            key(Key.MEMORY_APP_USAGE) to used.toMegabytes(),
            key(Key.MEMORY_APP_MAX) to max.toMegabytes(),
            key(Key.MEMORY_APP_FREE_PERCENTAGE) to ((max - used) * 100 / max).toInt()
        )
        // Without an ActivityManager, the map keeps only the three heap entries.
        activityManager?.let { manager ->
            val memoryInfo = ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
            info[key(Key.MEMORY_TOTAL)] = (DevicePropertiesDebugOverrider.memoryTotal ?: memoryInfo.totalMem).toMegabytes()
            info[key(Key.MEMORY_FREE)] = memoryInfo.availMem.toMegabytes()
            info[key(Key.MEMORY_THRESHOLD)] = memoryInfo.threshold.toMegabytes()
        }
        return info
    }

    override fun close() {
        activityManager = null
    }

    /**
     * Integer division truncates: 1.9 MB worth of bytes becomes 1, and 268435456 bytes becomes
     * 256.
     */
    private fun Long.toMegabytes(): Int = (this / (1024 * 1024)).toInt()
}
