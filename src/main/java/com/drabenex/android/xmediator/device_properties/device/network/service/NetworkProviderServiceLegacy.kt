/*
 * Pre-N fallback that listens for the connectivity broadcast and reclassifies the active network
 * on each one. The result lives in a companion field, so every instance and receiver shares one
 * value, and getInfoMap reads it directly.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.mapOf

class NetworkProviderServiceLegacy : PropertyProvider {
    private val receiver = NetworkReceiver()
    private lateinit var application: Application

    /**
     * infoLevel is ignored. Before any broadcast arrives, the value is UNAVAILABLE.
     */
    override fun getInfoMap(infoLevel: InfoLevel): Map<String, String> {
        return legacyConnectionType
    }

    override fun initialize(application: Application) {
        this.application = application
        application.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun close() {
        // The stored application is needed here to unregister. Errors, including calling close
        // before initialize, are dropped.
        try {
            application.unregisterReceiver(receiver)
        } catch (exception: Exception) {
        }
    }

    class NetworkReceiver : BroadcastReceiver() {
        /**
         * If the system service is not a ConnectivityManager, the shared value is left as it was.
         */
        @Suppress("DEPRECATION")
        override fun onReceive(context: Context, intent: Intent) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { manager ->
                legacyConnectionType = ConnectivityClassifier.getType(manager.activeNetworkInfo)
            }
        }
    }

    companion object {
        var legacyConnectionType: Map<String, String> = NetworkType.UNAVAILABLE.mapOf()
    }
}
