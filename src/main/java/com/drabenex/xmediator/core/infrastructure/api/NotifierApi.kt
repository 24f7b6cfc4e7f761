/*
 * Retrofit endpoints that report waterfall events by POSTing a payload to
 * xmediator/waterfall/{eventName} with API version header 3. Retrofit omits the trace-id header
 * when it is null. Returning Response<Unit> lets callers check the status of a non-2xx reply
 * rather than catch an exception.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

internal interface NotifierApi {

    /**
     * Event names that callers pass into the {eventName} path segment of both methods.
     */
    companion object EventName {
        const val MATCHED_REQUEST = "matched-request"
        const val UNMATCHED_REQUEST = "unmatched-request"
        const val IMPRESSION = "impression"
        const val IMPRESSION_ERROR = "impression-error"
        const val CLICK = "click"
        const val EARNED_REWARD = "earned-reward"
        const val CLOSED = "closed"
    }

    @POST("xmediator/waterfall/{eventName}")
    @Headers("X-Api-Version: 3")
    suspend fun notify(
        @Header("x3m-trace-id") traceId: String?,
        @Path("eventName") eventName: String,
        @Body payload: NotificationPayloadDto
    ): Response<Unit>


    /**
     * Same endpoint as notify, plus placement and ad-type headers that default to the payload's
     * own fields unless given explicitly.
     */
    @POST("xmediator/waterfall/{eventName}")
    @Headers("X-Api-Version: 3")
    suspend fun notifyX3m(
        @Header("x3m-trace-id") traceId: String?,
        @Path("eventName") eventName: String,
        @Body payload: NotificationPayloadDto,
        @Header("x3m-placement-id") placementId: String = payload.placementId,
        @Header("x3m-adtype") adType: String = payload.type
    ): Response<Unit>
}
