/*
 * Reads the device's advertising id off the main thread and always returns a string. That string
 * is the id when ad tracking is not limited, and empty when tracking is limited, the id is null or
 * the lookup throws.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdvertisingIdRetriever {

    suspend fun retrieveAdvertisingId(context: Context): String {
        // The identifier lookup blocks, so it runs on the IO dispatcher while the caller suspends
        // until it finishes.
        return withContext(Dispatchers.IO) {
            val advertisingId: String = try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // A user who limits ad tracking gets an empty string, the same result as a null
                // id.
                if (!advertisingIdInfo.isLimitAdTrackingEnabled) {
                    advertisingIdInfo.id ?: ""
                } else {
                    ""
                }
            } catch (e: Exception) {
                log { "Failed to retrieve advertising id." }
                ""
            }
            log { "Retrieved advertising id successfully." }
            advertisingId
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.init) { "AdvertisingIdRetriever: ${message()}" }
    }
}
