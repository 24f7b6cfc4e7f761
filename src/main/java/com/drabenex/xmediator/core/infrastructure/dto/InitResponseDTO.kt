/*
 * Maps the JSON initialization response, which Gson reads into this DTO by the keys named in each
 * SerializedName, onto the domain InitResponse. The nested partner, stats, retry and buffer DTOs
 * each convert themselves through their own mapper methods. Scalars and the remote config map pass
 * through unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.infrastructure.dto.buffer.BufferConfigurationDTO
import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The nullable fields are the ones toInitResponse treats as optional, turning each into null or a
 * default.
 */
internal data class InitResponseDTO(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("partners")
    val partners: List<PartnerInitDTO>,
    @SerializedName("init_timeout")
    val initTimeout: Long,
    @SerializedName("auction_timeout")
    val auctionTimeout: Long,
    @SerializedName("stats")
    val stats: StatsDTO,
    @SerializedName("retry_load")
    val retryLoadConfigurationDTO: RetryLoadConfigurationDTO?,
    @SerializedName("toggles")
    val toggles: Set<String>,
    @SerializedName("economic_area")
    val economicArea: String?,
    @SerializedName("buffering")
    val bufferConfiguration: BufferConfigurationDTO?,
    @SerializedName("remote_config")
    val remoteConfig: Map<String, Any>,
    @SerializedName("enable_local_logs")
    val enableLocalLogs: Boolean,
    @SerializedName("is_test_device")
    val isTestDevice: Boolean,
    @SerializedName("sleep_duration")
    val sleepDuration: Long?,
    @SerializedName("max_session_background_time")
    val maxSessionBackgroundTime: Long?,
) {
    /**
     * Partners map one by one, so an empty list stays empty. The economic area string is wrapped
     * only when present. The background time is read as milliseconds (30000 becomes 30 seconds)
     * and stays null when absent, unlike the sleep duration. Both timeouts stay raw Long values.
     */
    fun toInitResponse(): InitResponse = InitResponse(
        sessionId = sessionId,
        partners = partners.map { it.toPartner() },
        initTimeout = initTimeout,
        auctionTimeout = auctionTimeout,
        stats = stats.toStats(),
        retryLoadConfiguration = retryLoadConfigurationDTO?.toRetryLoadConfiguration(),
        economicArea = economicArea?.let { EconomicArea(it) },
        bufferConfiguration = bufferConfiguration?.toBufferConfiguration(),
        remoteConfig = remoteConfig,
        enableLocalLogs = enableLocalLogs,
        isTestDevice = isTestDevice,
        // Falls back to 10 seconds when the server sends no sleep duration
        pacingSleepDuration = sleepDuration ?: 10_000L,
        maxSessionBackgroundTime = maxSessionBackgroundTime?.toDuration(DurationUnit.MILLISECONDS)
    )
}
