/*
 * Retrofit declares a suspending POST to xmediator/init that sends the request DTO as the body
 * with API version header 3; because it returns the DTO directly, a non-2xx reply throws.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface InitializationApi {
    @POST("xmediator/init")
    @Headers("X-Api-Version: 3")
    suspend fun find(@Body initializationRequestDTO: InitializationRequestDTO): InitResponseDTO
}
