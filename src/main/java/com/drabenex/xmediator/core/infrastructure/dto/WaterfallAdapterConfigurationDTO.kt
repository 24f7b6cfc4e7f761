/*
 * Maps one waterfall adapter entry parsed by Gson into the domain WaterfallAdapterConfiguration.
 * Id, name, classname, params, ecpm, confidence and notify params pass through unchanged. The
 * timeout number becomes a Duration, the mode string becomes a PartnerMode, and the nested
 * viewability block is converted when it is present.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.google.gson.annotations.SerializedName

internal data class WaterfallAdapterConfigurationDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("classname")
    val classname: String,
    @SerializedName("params")
    val params: Map<String, Any>,
    @SerializedName("ecpm")
    val ecpm: Float,
    @SerializedName("timeout")
    val timeout: Long,
    @SerializedName("confidence")
    val confidence: Int,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any>?,
    @SerializedName("mode")
    val mode: String?,
    @SerializedName("viewability_config")
    val viewabilityConfig: ViewabilityAdapterConfigDto?
) {
    /**
     * The timeout is read as milliseconds, so 3000 becomes a three-second Duration. A null
     * viewability_config leaves viewabilityConfiguration null.
     */
    fun toConfiguration() = WaterfallAdapterConfiguration(
        id = id,
        name = name,
        classname = classname,
        params = params,
        ecpm = ecpm,
        timeout = Duration.fromMilliseconds(timeout),
        confidence = confidence,
        notifyParams = notifyParams,
        // A missing or blank mode defaults to mediation
        mode = if (mode.isNullOrBlank()) PartnerMode.MEDIATION else PartnerMode.parse(mode),
        viewabilityConfiguration = viewabilityConfig?.toViewabilityConfig()
    )
}
