/*
 * Fetches a waterfall from the remote API and maps the HTTP response into the domain Waterfall,
 * with handleRequest producing an Either of HttpError or result. The request is converted to a DTO
 * and sent to one of two endpoints, chosen by a toggle. mapWaterfall then converts the response,
 * throwing from inside the handleRequest block when the response is unsuccessful or has no body.
 * Auto-refresh timing is derived from the body under a second toggle.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.handleRequest
import retrofit2.Response

internal class WaterfallRepositoryDefault(private val api: WaterfallApi) : WaterfallRepository {

    override suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, Waterfall> =
        handleRequest {
            val requestDTO = waterfallRequest.let(WaterfallRequestDTO.Companion::from)
            // Pacing uses the X3M endpoint instead of the plain one
            if (XMediatorToggles.isWaterfallPacingEnabled) {
                api.findX3m(requestDTO)
            } else {
                api.find(requestDTO)
            }.let(::mapWaterfall)
        }

    private fun mapWaterfall(response: Response<WaterfallResponseDTO>): Waterfall {
        val body: WaterfallResponseDTO? = response.body()

        // A successful status with a null body is treated the same as a failed response.
        return if (response.isSuccessful && body != null) {
            val instances = body.instances.map { it.toConfiguration() }

            // When confidence data is missing, the threshold is -1 and the timeout is
            // Long.MAX_VALUE, which leaves the bidder wait unbounded.
            val threshold = body.confidence?.threshold?.toInt() ?: -1
            val bidderTimeout = body.confidence?.timeout ?: Long.MAX_VALUE

            Waterfall(
                id = body.waterfallId,
                lifecycleId = body.lifecycleId,
                instances = instances,
                fastImpressionInstances = body.fastImpressionInstances?.map { it.toConfiguration() },
                confidenceThreshold = threshold,
                confidenceTimeout = bidderTimeout,
                autoRefresh = getAutorefreshTime(body),
                notifyParams = body.notifyParams,
            )
        } else {
            // The message joins the status code and the reason, for example "503 - Service
            // Unavailable".
            throw IllegalStateException("${response.code()} - ${response.message()}")
        }
    }

    private fun getAutorefreshTime(body: WaterfallResponseDTO): AutorefreshTime {
        // A zero value is treated the same as an absent one.
        val autoRefreshTimeMillis = body.autoRefresh?.takeUnless { it == 0L }
        // Example: a zero or absent autoRefresh gives Never when disabling is allowed and 30000 ms
        // otherwise. An autoRefresh of 15000 gives 15000 ms in both cases.
        return if (XMediatorToggles.isAllowBannerDisableAutorefresh) {
            if (autoRefreshTimeMillis != null) {
                AutorefreshTime.Milliseconds(autoRefreshTimeMillis)
            } else {
                AutorefreshTime.Never
            }
        } else {
            AutorefreshTime.Milliseconds(autoRefreshTimeMillis ?: 30000L)
        }
    }
}
