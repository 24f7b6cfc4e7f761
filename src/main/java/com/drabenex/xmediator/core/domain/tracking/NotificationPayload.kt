/*
 * Holds everything sent with one tracking notification for a placement: session, app, load result,
 * stats, user properties, device, consent and reports, as one immutable snapshot.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * Only showDetails and adOpportunityReport may be null; the factory leaves stats as an empty map,
 * not null, when dynamic stats are off.
 */
internal data class NotificationPayload(
    val placementId: String,
    val sessionId: String,
    val appDetails: AppDetails,
    val loadResult: InternalLoadResult,
    val stats: Map<String, Any>,
    val userProperties: UserProperties,
    val type: AdType,
    val device: Device,
    val showDetails: ShowDetails?,
    val consent: CMPEnrichedConsent,
    val adOpportunityReport: AdOpportunityReport?,
    val globalStatsReport: GlobalStatsReport,
)
