/*
 * A suspending store of waterfall response DTOs keyed by placement id. Calling get yields null
 * when no entry exists.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO

internal interface WaterfallCache {
    suspend fun get(placementId: String): WaterfallResponseDTO?
    suspend fun save(placementId: String, waterfall: WaterfallResponseDTO)
    suspend fun clean()
}
