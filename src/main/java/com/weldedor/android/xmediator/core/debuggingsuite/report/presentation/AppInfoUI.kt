/*
 * Holds the app details shown in the integration report, with noData building a placeholder whose
 * text fields all read "N/D" and whose consent information is built from two nulls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.drabenex.xmediator.core.api.entities.ConsentInformation

internal data class AppInfoUI(
    val appKey: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val ifa: String,
    val xIfa: String,
    val consentInformation: ConsentInformation
) {
    companion object {
        /**
         * Both report variants use this as their starting app info, so the screen shows it until
         * real data arrives.
         */
        internal fun noData() = AppInfoUI(
            appKey = "N/D",
            sdkVersion = "N/D",
            bundleId = "N/D",
            appVersion = "N/D",
            ifa = "N/D",
            xIfa = "N/D",
            consentInformation = ConsentInformation(null, null)
        )
    }
}
