/*
 * Turns an optional CMP automation result into a serializable payload, with the status reduced to
 * its numeric code.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.cmp.CMPAutomationResult
import com.google.gson.annotations.SerializedName

internal class CMPAutomationResultDTO(
    @SerializedName("status")
    val status: Int,
    @SerializedName("provider_name")
    val cmpProviderName: String?,
    @SerializedName("provider_version")
    val cmpProviderVersion: String?,
    @SerializedName("can_request_ads")
    val canRequestAds: Boolean?
) {
    companion object {
        /**
         * A null input returns null rather than an empty payload, so callers must handle an absent
         * result; provider name, provider version and the ad permission pass through unchanged.
         */
        fun from(cmpAutomationResult: CMPAutomationResult?): CMPAutomationResultDTO? =
            cmpAutomationResult?.let {
                CMPAutomationResultDTO(
                    status = it.status.code,
                    cmpProviderName = it.cmpProviderName,
                    cmpProviderVersion = it.cmpProviderVersion,
                    canRequestAds = it.canRequestAds
                )
            }
    }
}
