/*
 * Short-circuits waterfall requests for placements the server has asked the client to pace. When a
 * response carries both a pacing timeout header and a placement id header, that pair is passed to
 * the pacing time tracker. A later request skips the network when it has a placement id header,
 * its path ends in the waterfall segment, and the tracker reports pacing active for that
 * placement. In that case the thread sleeps for the session's configured pacing duration and a
 * synthetic empty response with the custom pacing code is returned. With the pacing toggle off,
 * the request passes through untouched.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.infrastructure.api.WATERFALL_PATH
import com.drabenex.xmediator.core.infrastructure.api.networking.HttpCodesCustom
import com.drabenex.xmediator.core.infrastructure.api.networking.PacingTimeTracker
import com.drabenex.xmediator.core.infrastructure.api.networking.PacingTimeTrackerDefault
import com.drabenex.xmediator.core.infrastructure.api.networking.SleepMillis
import com.drabenex.xmediator.core.infrastructure.api.networking.SleepMillisDefault
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal class PacingInterceptor(
    private val sessionParamsRepository: SessionParamsRepository = SessionParamsRepositoryDefault,
    private val pacingTimeTracker: PacingTimeTracker = PacingTimeTrackerDefault(),
    private val sleepMillis: SleepMillis = SleepMillisDefault()
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Checked first so that no headers are read and no tracker state changes while the toggle
        // is off.
        if (isWaterfallPacingEnabled().not()) return chain.proceed(chain.request())
        val request = chain.request()
        val placementId: String? = request.headers[HEADER_X3M_PLACEMENT_ID]
        val url = request.url.encodedPath
        return if (shouldApplyPacing(placementId, url)) {
            XMediatorLogger.warning(Category.pacing) { "Pacing applied sleep duration: ${sessionParamsRepository.initParams.pacingSleepDuration}" }
            // Blocks the calling thread for the configured duration; the request is never sent.
            sleepMillis.invoke(sessionParamsRepository.initParams.pacingSleepDuration)
            createPacingResponse(request)
        } else {
            // Only real responses can activate pacing, and the placement id is taken from the
            // response headers, not the request.
            chain.proceed(request).also { response ->
                getPacingHeaders(response.headers)?.let { (placementId, millis) ->
                    pacingTimeTracker.activatePacing(placementId, millis)
                }
            }
        }
    }

    private fun isWaterfallPacingEnabled(): Boolean {
        return XMediatorToggles.isWaterfallPacingEnabled
    }

    /**
     * Only the last path segment is compared: "/v2/waterfall" matches, but "/waterfall/extra" and
     * "/waterfall/" do not. The tracker is queried last, only for waterfall requests that carry a
     * placement id.
     */
    private fun shouldApplyPacing(requestPlacementId: String?, encodedPath: String) =
        requestPlacementId != null &&
                encodedPath.split("/").last() == WATERFALL_PATH.split("/").last() &&
                pacingTimeTracker.isPacingActive(requestPlacementId)

    /**
     * Response.Builder.build() requires a request, protocol, code and message, so the original
     * request is attached alongside the pacing code and an empty body.
     */
    private fun createPacingResponse(request: Request) = Response.Builder()
        .code(HttpCodesCustom.HTTP_CODE_PACING)
        .message(HTTP_MESSAGE_PACING)
        .protocol(Protocol.HTTP_2)
        .body("".toResponseBody())
        .request(request)
        .build()

    /**
     * Returns null unless both headers exist and the timeout parses as a Long: "30000" with
     * placement "p1" gives ("p1", 30000), while "abc" gives null.
     */
    private fun getPacingHeaders(headers: Headers): Pair<String, Long>? {
        val pacingTimeout = headers[X3M_PACING_HEADER]?.toLongOrNull()
        val placementId = headers[HEADER_X3M_PLACEMENT_ID]
        if (pacingTimeout == null || placementId == null) return null
        XMediatorLogger.warning(Category.pacing) {
            "Pacing headers: pacingTimeout = $pacingTimeout, placementId = $placementId"
        }
        return Pair(placementId, pacingTimeout)
    }
}
