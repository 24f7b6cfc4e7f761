/*
 * Connection kinds, with mobile split by generation, plus unknown and unavailable.
 */
package com.drabenex.android.xmediator.device_properties.domain

enum class NetworkType {
    WIFI,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G,
    MOBILE_5G,
    MOBILE_UNKNOWN,
    UNAVAILABLE,
}
