/*
 * Converts a domain InitializationRequest into a payload that Gson can serialize, with each
 * property bound to a snake_case JSON key through @SerializedName. The companion from() fills each
 * nested part through that part's own converter. appDetails feeds both "app" and "sdk", and
 * consent feeds both "consent" and "cmp_result".
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.google.gson.annotations.SerializedName

internal data class InitializationRequestDTO(
    @SerializedName("session_id")
    val sessionId: String?,
    @SerializedName("app")
    val app: AppInfoDto,
    @SerializedName("sdk")
    val sdk: SdkInfoDto,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("placement_ids")
    val placementIds: List<String>?,
    @SerializedName("device")
    val device: DeviceDTO,
    @SerializedName("app_status")
    val appStatus: AppStatusDTO,
    @SerializedName("user_properties")
    val userProperties: Map<String, Any?>,
    @SerializedName("consent")
    val consentInformation: ConsentInformationDto,
    @SerializedName("lts")
    val lifeTimeScopeDto: LifetimeScopeDto?,
    @SerializedName("cmp_result")
    val cmpAutomationResult: CMPAutomationResultDTO?,
) {
    companion object {
        fun from(
            initializationRequest: InitializationRequest,
        ): InitializationRequestDTO {
            // The nested converters run in argument order. Any exception they throw leaves no DTO
            // built.
            return InitializationRequestDTO(
                sessionId = initializationRequest.sessionId,
                app = initializationRequest.appDetails.toAppInfoDto(),
                sdk = initializationRequest.appDetails.toSdkInfoDto(),
                test = initializationRequest.test,
                verbose = initializationRequest.verbose,
                placementIds = initializationRequest.placementIds?.toList(),
                device = DeviceDTO.from(initializationRequest.device),
                appStatus = AppStatusDTO.from(initializationRequest.appStatus),
                userProperties = UserPropertiesDto.from(initializationRequest.userProperties),
                consentInformation = ConsentInformationDto.from(initializationRequest.consent),
                lifeTimeScopeDto = LifetimeScopeDto.from(initializationRequest.globalStatsReport.lifetimeStatsReport),
                cmpAutomationResult = CMPAutomationResultDTO.from(initializationRequest.consent.cmpAutomationResult),
            )
        }
    }
}
