/*
 * Converts a domain NotificationPayload into a Gson-serializable DTO whose SerializedName keys set
 * the JSON field names, and maps each tracking Event to a string name. The companion from() reads
 * most waterfall data from the payload's loadResult, builds both the app and sdk sections from the
 * same appDetails, and hands nested objects to each DTO's own from() or toDto() converter.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.Event
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.annotations.SerializedName

/**
 * Several fields are nullable: waterfallPosition, showDetails, lcs and lts. The map fields hold
 * untyped values that Gson serializes by their runtime type.
 */
internal class NotificationPayloadDto(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val appInfo: AppInfoDto,
    @SerializedName("sdk") val sdkInfo: SdkInfoDto,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("waterfall_result") val waterfall: List<InstanceResultDto>,
    @SerializedName("waterfall_position") val waterfallPosition: Int?,
    @SerializedName("custom_event_properties") val customEventProperties: Map<String, Any?>,
    @SerializedName("user_properties") val userProperties: Map<String, Any?>,
    @SerializedName("type") val type: String,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("stats") val stats: Map<String, Any?>,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>,
    @SerializedName("show_details") val showDetails: ShowDetailsDto?,
    @SerializedName("extra_instances") val extraInstances: List<InstanceResultDto>,
    @SerializedName("extra_instances_type") val extraInstanceType: String,
    @SerializedName("instance_result_type") val waterfallResultType: String,
    @SerializedName("consent") val consentInformation: ConsentInformationDto,
    @SerializedName("lcs") val lifecycleScope: LifecycleScopeDto?,
    @SerializedName("lts") val lifetimeScope: LifetimeScopeDto?,
) {
    companion object {

        /**
         * Copies every field in one constructor call, so any new constructor parameter must be
         * filled here too. Lists, maps and nested objects become DTOs through their converters,
         * while enum-like values such as type, extraInstanceType and waterfallType are sent as
         * their value strings.
         */
        fun from(notificationPayload: NotificationPayload): NotificationPayloadDto {
            // The source of stats depends on a runtime toggle. When dynamic stats are enabled it
            // uses the payload's own stats, otherwise loadResult.stats. A null notifyParams
            // becomes an empty map, so the JSON always carries a notify_params object.
            return NotificationPayloadDto(
                sessionId = notificationPayload.sessionId,
                appInfo = notificationPayload.appDetails.toAppInfoDto(),
                sdkInfo = notificationPayload.appDetails.toSdkInfoDto(),
                placementId = notificationPayload.placementId,
                lifecycleId = notificationPayload.loadResult.lifecycleId,
                waterfallId = notificationPayload.loadResult.waterfallId,
                waterfall = notificationPayload.loadResult.instances.toDto(),
                waterfallPosition = notificationPayload.loadResult.winnerInstancePosition,
                customEventProperties = CustomEventPropertiesDto.from(notificationPayload.loadResult.customProperties),
                userProperties = UserPropertiesDto.from(notificationPayload.userProperties),
                type = notificationPayload.type.value,
                device = DeviceDTO.from(notificationPayload.device),
                stats = if(XMediatorToggles.isDynamicStatsEnabled()) notificationPayload.stats else notificationPayload.loadResult.stats,
                notifyParams = notificationPayload.loadResult.notifyParams ?: emptyMap(),
                showDetails = notificationPayload.showDetails?.toDto(),
                extraInstances = notificationPayload.loadResult.extraInstances.toDto(),
                extraInstanceType = notificationPayload.loadResult.extraInstanceType.value,
                waterfallResultType = notificationPayload.loadResult.waterfallType.value,
                consentInformation = ConsentInformationDto.from(notificationPayload.consent),
                lifecycleScope = LifecycleScopeDto.from(notificationPayload.adOpportunityReport),
                lifetimeScope = LifetimeScopeDto.from(notificationPayload.globalStatsReport.lifetimeStatsReport),
            )
        }
    }
}

/**
 * Because when is used here as an expression with no else branch, it must cover every Event case.
 * Adding a new case to Event will not compile until a name is added here.
 */
internal fun Event.eventName(): String {
    return when (this) {
        Event.Click ->  "click"
        Event.Closed ->  "closed"
        // Names made of several words are lowercase and hyphen-joined, so EarnedReward becomes
        // "earned-reward".
        Event.EarnedReward ->  "earned-reward"
        Event.Impression -> "impression"
        Event.ImpressionError ->  "impression-error"
        Event.MatchedRequest ->  "matched-request"
        Event.UnmatchedRequest ->  "unmatched-request"
    }
}
