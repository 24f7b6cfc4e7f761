/*
 * Builds a CMP provider by loading a class by its name and instantiating it reflectively, creating
 * a new one on each call.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.utils.safeCall

internal object CMPProviderFactory {
    private const val UMP_CMP_PROVIDER_CLASSPATH =
        "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleUMPCMPProvider"

    fun get(): CMPProvider? {
        // Failures to load, instantiate or cast the class give null through safeCall's fallback.
        return safeCall(null) {
            Class
                .forName(UMP_CMP_PROVIDER_CLASSPATH)
                .newInstance() as CMPProvider
        }
    }
}
