/*
 * Describes the outcome of looking up network adapters: successful and missing adapters, a
 * failure, or an uninitialized SDK.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal sealed class NetworkInfo {
    class Success(
        val successAdapters: List<NetworkStatus.Successful>,
        val missingAdapters: List<NetworkStatus.MissingAdapter>,
    ) : NetworkInfo() {
        fun hasNoAdapters(): Boolean {
            return successAdapters.isEmpty() && missingAdapters.isEmpty()
        }
    }

    object Failed : NetworkInfo()

    object SdkNotInitialized : NetworkInfo()
}
