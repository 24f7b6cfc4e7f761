/*
 * Retrofit endpoints that request a waterfall by POSTing a request DTO to xmediator/waterfall with
 * API version header 3. Both return the raw Response, so callers read the status and the body
 * themselves.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface WaterfallApi {

    @POST("xmediator/waterfall")
    @Headers("X-Api-Version: 3")
    suspend fun find(@Body waterfallRequestDTO: WaterfallRequestDTO): Response<WaterfallResponseDTO>

    /**
     * Sends the same request plus placement and ad-type headers, filled from the DTO unless passed
     * explicitly.
     */
    @POST("xmediator/waterfall")
    @Headers("X-Api-Version: 3")
    suspend fun findX3m(
        @Body waterfallRequestDTO: WaterfallRequestDTO,
        @Header("x3m-placement-id") placementId: String = waterfallRequestDTO.placementId,
        @Header("x3m-adtype") adtype: String = waterfallRequestDTO.type
    ): Response<WaterfallResponseDTO>
}
