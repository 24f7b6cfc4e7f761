/*
 * Reads the app's manifest meta-data and keeps each entry whose key starts with the mediation
 * package prefix in a key-to-version map. Call init before getAdapterVersions, or the map is
 * empty. A repeated init overwrites matching keys but removes none.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PackageManager.ApplicationInfoFlags
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

private const val MEDIATION_PACKAGE_PREFIX = "com.drabenex.xmediator.mediation"

class AdapterVersionsProvider(
    private val applicationContext: Context
) {
    private val adaptersVersion = mutableMapOf<String, String>()

    fun init() {
        try {
            val packageName = applicationContext.packageName
            val packageManager = applicationContext.packageManager
            val flags = PackageManager.GET_META_DATA

            // API 33 added the ApplicationInfoFlags overload, and older releases need the
            // deprecated int version.
            val applicationInfo = if (SDK_INT >= TIRAMISU) {
                packageManager.getApplicationInfo(
                    packageName,
                    ApplicationInfoFlags.of(flags.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getApplicationInfo(packageName, flags)
            }

            applicationInfo.metaData?.keySet()
                ?.filter { it.startsWith(MEDIATION_PACKAGE_PREFIX) }
                ?.forEach {
                    // Missing or non-string values become empty strings. A null metaData bundle
                    // leaves the map unchanged.
                    adaptersVersion[it] = applicationInfo.metaData.getString(it, "")
                }
        } catch (e: PackageManager.NameNotFoundException) {
            XMediatorLogger.error(Category.init) { "Failed to get adapter versions: $e" }
        }
    }

    fun getAdapterVersions(): Map<String, String> {
        XMediatorLogger.info(Category.init) { "Adapter versions: $adaptersVersion" }
        // Returns the backing map itself, so a later init changes what earlier callers hold.
        return adaptersVersion
    }
}
