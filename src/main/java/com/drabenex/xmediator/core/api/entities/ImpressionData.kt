package com.drabenex.xmediator.core.api.entities

import androidx.annotation.Keep

/**
 * Representation of successful impression.
 * @property ecpm ecpm of the winning network
 * @property revenue ecpm divided by 1000
 * @property networkName the name of the network
 * @property placementId the placementId of the logical placement used during the load
 * @property waterfallResult the result of the whole waterfall for a specific placementId
 */
@Keep
public data class ImpressionData(
    public val ecpm: Float,
    public val revenue: Float,
    public val networkName: String,
    public val placementId: String,
    public val waterfallResult: LoadResult
) {
    public companion object {

        /**
         * Returns null unless the load result yields success information. Revenue is ecpm per
         * single impression, so an ecpm of 2.5 gives a revenue of 0.0025.
         */
        public fun from(loadResult: LoadResult, placementId: String): ImpressionData? {
            return loadResult.successResultOrNull()?.information?.let {
                ImpressionData(
                    ecpm = it.ecpm,
                    revenue = it.ecpm / 1000,
                    networkName = it.name,
                    placementId = placementId,
                    waterfallResult = loadResult
                )
            }
        }
    }
}
