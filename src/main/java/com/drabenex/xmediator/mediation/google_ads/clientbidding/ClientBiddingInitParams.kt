/*
 * Collects in one pass everything the Google client-bidding setup reads from the params: the
 * Google init values, test and cache switches, ecpm calculation switches and the ad string
 * sources. Missing switches read as false and a missing mediation name as "XMediator", so this
 * never returns an error value.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.content.Context
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleInitParams

internal class ClientBiddingInitParams(
    val applicationContext: Context,
    val initParams: GoogleInitParams,
    val test: Boolean,
    val mediationName: String,
    val adString: String?,
    val adStringUrl: String?,
    val blockDescendantsFocusability: Boolean,
    val bannerCacheEnabled: Boolean,
    val interstitialCacheEnabled: Boolean,
    val rewardedCacheEnabled: Boolean,
    val calculateEcpmLegacyEnabled: Boolean,
    val calculateEcpmRecursiveEnabled: Boolean,
    val calculateEcpmRecursiveFallbackEnabled: Boolean,
) {
    companion object {
        /**
         * True only when the entry's text equals "true" ignoring case, so absent keys, "1" or
         * "yes" give false.
         */
        private fun Map<String, Any>.flag(key: String) = this[key].toString().toBoolean()

        /**
         * Keeps the application context rather than the one passed in, so holding these params
         * does not keep an activity alive.
         */
        fun from(context: Context, params: Map<String, Any>): ClientBiddingInitParams = ClientBiddingInitParams(
            applicationContext = context.applicationContext,
            initParams = GoogleInitParams.createFrom(params),
            test = params.flag("test"),
            mediationName = params["mediation_name"] as? String ?: "XMediator",
            adString = params["ad_string"] as? String,
            adStringUrl = params["ad_string_url"] as? String,
            blockDescendantsFocusability = params.flag("block_descendants_focusability"),
            bannerCacheEnabled = params.flag("banner_cache_enabled"),
            interstitialCacheEnabled = params.flag("interstitial_cache_enabled"),
            rewardedCacheEnabled = params.flag("rewarded_cache_enabled"),
            calculateEcpmLegacyEnabled = params.flag("calculate_ecpm_legacy_enabled"),
            calculateEcpmRecursiveEnabled = params.flag("calculate_ecpm_recursive_enabled"),
            calculateEcpmRecursiveFallbackEnabled = params.flag("calculate_ecpm_recursive_fallback_enabled"),
        )
    }
}
