/*
 * Builds Chartboost load parameters from a string map. It returns an error result when the ad
 * location is missing or blank, and otherwise pairs the location with a Mediation descriptor.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.chartboost.sdk.Mediation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.getChartboost

internal data class ChartboostLoadParams(
    val adLocation: String,
    val mediation: Mediation,
) {

    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, ChartboostLoadParams> {
            val adLocation = params["ad_location"]
            // Falls back to "XMediator" only when the key is absent; an empty or blank value is
            // passed on as is.
            val mediation = params["mediation_name"] ?: "XMediator"
            // isNullOrBlank rejects an absent location as well as "" or whitespace-only values
            // such as "  ". Each of these logs the whole map and yields InvalidConfiguration.
            return if (adLocation.isNullOrBlank()) {
                XMediatorLogger.warning(Category.getChartboost()) {
                    "Chartboost XMediator - Unable to retrieve config params: $params"
                }
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                // The two version strings are fixed here, not read from params.
                ChartboostLoadParams(adLocation, Mediation(mediation, "1.39.0", "9.4.1.1")).success()
            }
        }
    }
}
