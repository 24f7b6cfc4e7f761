/*
 * Holds, as one immutable value, everything a single waterfall request carries: session and
 * placement identity, test and verbose flags, ad type, bid results, stats, banner size, app and
 * device details, networks, user properties, app status, consent and a global stats report.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport

/**
 * As a data class, two requests are equal only when all sixteen properties are equal. bannerSize
 * is the one nullable property, so a request built without a banner size carries null there.
 */
internal data class WaterfallRequest(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val type: AdType,
    val placementId: String,
    val customProperties: CustomProperties,
    val bidResults: BidResult,
    val stats: Map<String, Any>,
    val bannerSize: Banner.Size?,
    val appDetails: AppDetails,
    val device: Device,
    val networks: List<String>,
    val userProperties: UserProperties,
    val appStatus: AppStatus,
    val consent: CMPEnrichedConsent,
    val globalStatsReport: GlobalStatsReport
)
