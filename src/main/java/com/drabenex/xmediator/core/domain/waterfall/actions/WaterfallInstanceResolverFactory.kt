package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.TimeProvider

/**
 * Factory instance to create the instance resolver
 */
internal class WaterfallInstanceResolverFactory(
    private val adapterLoaderFactory: AdapterLoaderFactory,
    private val timeMeasurementTimeProvider: TimeProvider,
    private val uuid: String,
) {

    fun createInstanceResolver(): WaterfallInstanceResolver {
        return WaterfallInstanceResolverV2(
            adapterLoaderFactory = adapterLoaderFactory,
            timeProvider = timeMeasurementTimeProvider,
            uuid = uuid
        )
    }
}
