/*
 * Extra property keys whose string form comes from key().
 */
package com.drabenex.android.xmediator.device_properties.domain

enum class CustomKey {
    NETWORK_READY,
    ROUND_TRIP_LATENCY,
    ADS_IFA,
    SESSION_ID;

    override fun toString(): String = key(this)
}
