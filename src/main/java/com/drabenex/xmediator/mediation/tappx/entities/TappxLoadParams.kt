/*
 * Checks the Tappx load settings taken from string params, producing either a TappxLoadParams or
 * InvalidConfiguration. It then turns the settings into a Tappx SDK AdRequest.
 */
package com.drabenex.xmediator.mediation.tappx.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.tappx.sdk.android.AdRequest

private const val X3M_ANDROID_SDK_TYPE = "weldedor_android"

data class TappxLoadParams(
    val appKey: String,
    val endpoint: String?,
    val test: Boolean,
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, TappxLoadParams> {
            val appKey = params["app_key"]
            val endpoint = params["endpoint"]
            // Only the exact string "true" turns on test mode, so "TRUE", "1" or a missing key
            // give false.
            val test = params["test"] == "true"

            // A whitespace-only app key such as "  " is rejected the same way as a missing one,
            // while endpoint is optional and not checked.
            return if (appKey.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    TappxLoadParams(
                        appKey = appKey,
                        endpoint = endpoint,
                        test = test,
                    )
                )
            }
        }
    }
}

/**
 * This sets test ads, the fixed SDK type constant and the endpoint, which may be null.
 */
internal fun TappxLoadParams.toAdRequest(): AdRequest =
    AdRequest().apply {
        useTestAds(test)
        sdkType(X3M_ANDROID_SDK_TYPE)
        setEndpoint(endpoint)
    }
