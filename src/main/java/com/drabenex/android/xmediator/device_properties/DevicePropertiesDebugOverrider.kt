/*
 * Holds two global nullable overrides for memory total and device model.
 */
package com.drabenex.android.xmediator.device_properties

object DevicePropertiesDebugOverrider {

    var memoryTotal: Long? = null

    var deviceModel: String? = null
}
