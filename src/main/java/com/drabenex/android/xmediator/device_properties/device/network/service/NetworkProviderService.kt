/*
 * Tracks the default network through a ConnectivityManager callback and caches the latest
 * classification. initialize must run first: it stores the manager and registers the callback,
 * whose events replace the cached map through a lambda. getInfoMap returns that cache, and close
 * unregisters. Until the first event arrives, the cache reports UNAVAILABLE.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.android.xmediator.device_properties.domain.mapOf

class NetworkProviderService : PropertyProvider {

    /**
     * Lets the callback replace infoMap wholesale on each event.
     */
    private val infoMapLambda = { result: Map<String, Any> -> infoMap = result }
    private var infoMap: Map<String, Any> = NetworkType.UNAVAILABLE.mapOf()
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Created on first use in initialize. The same instance must reach unregisterNetworkCallback
     * in close.
     */
    private val connectivityCallback: ConnectivityCallback by lazy {
        ConnectivityCallback(infoMapLambda)
    }

    /**
     * infoLevel is ignored; the result is whatever the last callback event stored.
     */
    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        return infoMap
    }

    override fun initialize(application: Application) {
        connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(connectivityCallback)
    }

    override fun close() {
        // Errors are dropped. Calling close before initialize, while the lateinit manager is
        // unset, or calling it a second time both pass silently.
        try {
            connectivityManager.unregisterNetworkCallback(connectivityCallback)
        } catch (exception: Exception) {
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    inner class ConnectivityCallback(
        private val map: (Map<String, Any>) -> Unit
    ) : ConnectivityManager.NetworkCallback() {

        /**
         * Classifies activeNetworkInfo rather than the network argument, then adds link bandwidth
         * in kbps. On a key clash the bandwidth entries win, because Map plus keeps the right-hand
         * values.
         */
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            val bandwidthInfo = mapOf(
                key(Key.DOWNSTREAM) to capabilities.linkDownstreamBandwidthKbps,
                key(Key.UPSTREAM) to capabilities.linkUpstreamBandwidthKbps
            )
            map(ConnectivityClassifier.getType(connectivityManager.activeNetworkInfo) + bandwidthInfo)
        }

        override fun onLost(network: Network) {
            map(NetworkType.UNAVAILABLE.mapOf())
        }
    }
}
