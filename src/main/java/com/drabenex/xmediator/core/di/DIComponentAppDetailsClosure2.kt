/*
 * Assembles an AppDetails value from DIComponent's identifiers, with a fixed platform and SDK
 * version.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.core.AppDetails

internal object DIComponentAppDetailsClosure2 : () -> AppDetails {
    /**
     * When adaptersVersionProvider is null, orEmpty makes adapterVersions empty rather than null.
     */
    override fun invoke(): AppDetails = AppDetails(
        appKey = DIComponent.appKey,
        platform = "android",
        sdkVersion = "1.43.0",
        bundleId = DIComponent.bundleId,
        appVersion = DIComponent.appVersion,
        clientVersion = DIComponent.clientVersion,
        adapterVersions = DIComponent.adaptersVersionProvider?.getAdapterVersions().orEmpty(),
    )
}
