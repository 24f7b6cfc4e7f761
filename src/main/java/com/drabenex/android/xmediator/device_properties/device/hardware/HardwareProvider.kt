/*
 * Reports the device make, model and hardware name from Build. It also reports screen size,
 * density, a phone-or-tablet guess and the orientation, all read from the application's resources.
 * initialize stores the application and close clears it; while it is unset, the map holds only the
 * three Build entries. A model set in DevicePropertiesDebugOverrider replaces Build.MODEL.
 */
package com.drabenex.android.xmediator.device_properties.device.hardware

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import com.drabenex.android.xmediator.device_properties.DevicePropertiesDebugOverrider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

/** Build hardware fields and the current display metrics. */
class HardwareProvider : PropertyProvider {

    private var application: Application? = null

    override fun initialize(application: Application) {
        this.application = application
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        val info = mutableMapOf<String, Any>(
            key(Key.HARDWARE_MAKE) to Build.MANUFACTURER,
            key(Key.HARDWARE_MODEL) to (DevicePropertiesDebugOverrider.deviceModel ?: Build.MODEL),
            key(Key.HARDWARE_VERSION) to Build.HARDWARE
        )
        val resources = application?.resources ?: return info
        val metrics = resources.displayMetrics
        val configuration = resources.configuration
        info[key(Key.HARDWARE_SCREEN_WIDTH)] = metrics.widthPixels
        info[key(Key.HARDWARE_SCREEN_HEIGHT)] = metrics.heightPixels
        // This is the density value DisplayMetrics reports in dpi, not the measured xdpi or ydpi.
        info[key(Key.HARDWARE_SCREEN_PPI)] = metrics.densityDpi
        // A smallest width of 600 dp is the cut-off: 411 gives phone and 800 gives tablet.
        info[key(Key.HARDWARE_DEVICE_TYPE)] = if (configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"
        // Only landscape is named as such; portrait, square and undefined orientations all report
        // portrait.
        info[key(Key.HARDWARE_ORIENTATION)] =
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
        return info
    }

    override fun close() {
        application = null
    }
}
