/*
 * Exposes network properties by forwarding initialize, close and getInfoMap to one of two
 * services, chosen once when the provider is built: the network-callback service on Android N and
 * later, or the broadcast-receiver service below it.
 */
package com.drabenex.android.xmediator.device_properties.device.network

import android.app.Application
import android.os.Build

import com.drabenex.android.xmediator.device_properties.device.network.service.NetworkProviderService
import com.drabenex.android.xmediator.device_properties.device.network.service.NetworkProviderServiceLegacy
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider

class NetworkProvider : PropertyProvider {

    /**
     * The SDK check runs once per instance, at construction. The newer service depends on
     * registerDefaultNetworkCallback, which exists only from API 24.
     */
    private val propertyProvider = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        NetworkProviderService()
    } else {
        NetworkProviderServiceLegacy()
    }

    override fun initialize(application: Application) {
        propertyProvider.initialize(application)
    }

    override fun close() {
        propertyProvider.close()
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        return propertyProvider.getInfoMap(infoLevel)
    }
}
