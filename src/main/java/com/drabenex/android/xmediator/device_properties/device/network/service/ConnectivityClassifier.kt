/*
 * Turns a possibly null NetworkInfo into the map form of a NetworkType. A null value means no
 * network, Wi-Fi maps directly, and mobile connections are graded by their radio subtype.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.mapOf

object ConnectivityClassifier {

    fun getType(networkInfo: NetworkInfo?): Map<String, String> {
        return when (networkInfo) {
            null -> NetworkType.UNAVAILABLE.mapOf()
            else -> when (networkInfo.type) {
                ConnectivityManager.TYPE_MOBILE -> getSubType(networkInfo.subtype).mapOf()
                ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI.mapOf()
                else -> NetworkType.MOBILE_UNKNOWN.mapOf()
            }
        }
    }

    /**
     * Grades a TelephonyManager network-type constant into a generation. For example, a mobile
     * NetworkInfo with subtype HSPAP yields MOBILE_3G, and one with LTE yields MOBILE_4G. Unlisted
     * or newer constants fall to MOBILE_UNKNOWN.
     */
    private fun getSubType(subType: Int): NetworkType {
        return when (subType) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_GSM -> NetworkType.MOBILE_2G
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType.MOBILE_3G
            // Any connection whose subtype reads LTE is graded 4G, whatever else the radio may
            // offer; only a subtype of NR gives 5G.
            TelephonyManager.NETWORK_TYPE_LTE -> NetworkType.MOBILE_4G
            TelephonyManager.NETWORK_TYPE_NR -> NetworkType.MOBILE_5G
            // Mobile subtype reported while carried over WLAN
            TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkType.WIFI
            else -> NetworkType.MOBILE_UNKNOWN
        }
    }
}
