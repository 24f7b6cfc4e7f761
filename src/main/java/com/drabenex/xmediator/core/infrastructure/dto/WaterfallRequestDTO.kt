/*
 * Builds the JSON body of a waterfall request. The companion's from copies a domain
 * WaterfallRequest into this data class, and its @SerializedName annotations fix the snake_case
 * key that Gson writes for each property. Nested parts are converted by their own helpers, such as
 * each DTO's from or the toPrebidDTOs extension, so this class only places their results under the
 * right keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.google.gson.annotations.SerializedName

/**
 * Device, app_status, placement_size and lts are nullable; by default Gson leaves null properties
 * out of the output unless serializeNulls is enabled.
 */
internal data class WaterfallRequestDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("type") val type: String,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("stats") val stats: Map<String, Any?>,
    @SerializedName("prebids") val prebids: List<PrebidDTO>,
    @SerializedName("device") val device: DeviceDTO?,
    @SerializedName("app_status") val appStatus: AppStatusDTO?,
    @SerializedName("placement_size") val placementSize: PlacementSizeDTO?,
    @SerializedName("user_properties") val userProperties: Map<String, Any?>,
    @SerializedName("custom_event_properties") val customProperties: Map<String, Any?>,
    @SerializedName("consent") val consentInformation: ConsentInformationDto,
    @SerializedName("lts") val lifetimeScopeDto: LifetimeScopeDto?,
) {
    companion object {
        /**
         * Both app and sdk are derived from the same appDetails, and type sends the value string
         * of the request type. placementSize stays null when the request has no bannerSize;
         * otherwise width and height are copied one to one. lts comes from the lifetime report
         * nested inside globalStatsReport.
         */
        fun from(waterfallRequest: WaterfallRequest): WaterfallRequestDTO =
            WaterfallRequestDTO(
                sessionId = waterfallRequest.sessionId,
                app = waterfallRequest.appDetails.toAppInfoDto(),
                sdk = waterfallRequest.appDetails.toSdkInfoDto(),
                placementId = waterfallRequest.placementId,
                type = waterfallRequest.type.value,
                test = waterfallRequest.test,
                verbose = waterfallRequest.verbose,
                stats = waterfallRequest.stats,
                prebids = waterfallRequest.bidResults.toPrebidDTOs(),
                device = DeviceDTO.from(waterfallRequest.device),
                appStatus = AppStatusDTO.from(waterfallRequest.appStatus),
                placementSize = waterfallRequest.bannerSize?.let { bannerSize ->
                    PlacementSizeDTO(
                        width = bannerSize.width,
                        height = bannerSize.height
                    )
                },
                userProperties = UserPropertiesDto.from(waterfallRequest.userProperties),
                customProperties = CustomEventPropertiesDto.from(waterfallRequest.customProperties),
                consentInformation = ConsentInformationDto.from(waterfallRequest.consent),
                lifetimeScopeDto = LifetimeScopeDto.from(waterfallRequest.globalStatsReport.lifetimeStatsReport)
            )
    }
}
