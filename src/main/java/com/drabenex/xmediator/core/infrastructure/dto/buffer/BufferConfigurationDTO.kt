/*
 * Holds the buffer settings that Gson reads from JSON and builds the domain BufferConfiguration
 * from them, handing the placements, concurrency and retry parts each to their own DTO's
 * converter.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.google.gson.annotations.SerializedName

internal data class BufferConfigurationDTO(
    @SerializedName("placements")
    val placementsConfigurationsDTO: List<PlacementConfigurationDTO>,

    @SerializedName("concurrency")
    val concurrencyDto: ConcurrencyDTO,

    @SerializedName("retry")
    val retryDTO: RetryDTO
) {
    /**
     * Mapping keeps the placements in the same order as the JSON list.
     */
    fun toBufferConfiguration(): BufferConfiguration = BufferConfiguration(
        placementsConfigurations = placementsConfigurationsDTO.map { it.toPlacementConfiguration() },
        concurrency = concurrencyDto.toConcurrency(),
        retry = retryDTO.toRetry()
    )
}
