/*
 * Builds a WaterfallRequest by combining values fixed when the factory is constructed with values
 * gathered on each call. Placement, ad type, the test and verbose flags, app details and banner
 * size are captured once. The caller passes bid results, custom properties and stats for each
 * call. Session id, device, networks, user properties, app status, consent and the global stats
 * report are read from their repositories and providers inside build.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService

/**
 * bannerSize defaults to null but is followed by parameters without defaults, so a caller that
 * omits it must pass consentRepository and globalStatsReporter as named arguments.
 */
internal class WaterfallRequestFactory(
    private val placementId: String,
    private val adType: AdType,
    private val test: Boolean,
    private val verbose: Boolean,
    private val sessionParamsRepository: SessionParamsRepository,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val bannerSize: Banner.Size? = null,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val globalStatsReporter: GlobalStatsReporter
) {

    /**
     * Every call creates a new request, so two builds with equal arguments can still differ in
     * device, user properties, consent or stats report.
     */
    suspend fun build(
        bidResults: BidResult,
        customProperties: CustomProperties,
        stats: Map<String, Any>,
    ): WaterfallRequest {
        // Named arguments are evaluated in the order written, so the sources are read top to
        // bottom, and an exception from any one of them ends build without returning a request.
        return WaterfallRequest(
            sessionId = sessionParamsRepository.getSessionId(),
            test = test,
            verbose = verbose,
            type = adType,
            placementId = placementId,
            customProperties = customProperties,
            bidResults = bidResults,
            stats = stats,
            bannerSize = bannerSize,
            appDetails = appDetails,
            device = deviceProvider.get(),
            networks = statsRepository.getNetworks(),
            userProperties = userPropertiesService.getAllProperties(),
            appStatus = appStatusProvider.get(),
            consent = consentRepository.get(),
            globalStatsReport = globalStatsReporter.generateReport(),
        )
    }
}
