/*
 * Creates BannerWrappers that share one event notifier, building each Banner for the current
 * activity with DIComponent's test and verbose flags.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.weldedor.android.xmediator.core.di.DIComponent

internal class BannerWrapperFactory(private val eventNotifier: BannerEventNotifier) {

    fun create(placementId: String, size: Banner.Size): BannerWrapper = BannerWrapper(
        placementId,
        eventNotifier,
        Banner.create(DIComponent.activityProvider.provide()!!, placementId, size, DIComponent.test, DIComponent.verbose),
    )
}
