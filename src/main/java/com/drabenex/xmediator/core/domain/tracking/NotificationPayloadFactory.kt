/*
 * Builds a NotificationPayload for one placement and ad type. The constructor fixes the values
 * that stay the same for that placement. Each build call reads the current session id, stats, user
 * properties, device, consent and global stats report from their sources, so two builds with the
 * same load result can still differ.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class NotificationPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val userPropertiesService: UserPropertiesService,
    private val sessionParamsRepository: SessionParamsRepository,
    private val deviceProvider: DeviceProvider,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val statsRepository: StatsRepository,
    private val globalStatsReporter: GlobalStatsReporter
) {

    /**
     * Only loadResult is required; both optional arguments default to null and are put into the
     * payload unchanged.
     */
    suspend fun build(
        loadResult: InternalLoadResult,
        showDetails: ShowDetails? = null,
        adOpportunityReport: AdOpportunityReport? = null,
    ): NotificationPayload {
        val sessionId = sessionParamsRepository.getSessionId()
        // The toggle is checked on every build, and when it is off stats becomes an empty map
        // rather than null, so the payload field always has a value.
        val stats: Map<String, Any> = if(XMediatorToggles.isDynamicStatsEnabled()) {
            statsRepository.getAdStats(placementId, adType)
        } else {
            mapOf()
        }
        val userProperties = userPropertiesService.getAllProperties()
        val device = deviceProvider.get()
        val consent = consentRepository.get()
        // A new global stats report is generated on each call; the factory keeps none between
        // builds.
        val globalStatsReport = globalStatsReporter.generateReport()
        return NotificationPayload(
            placementId = placementId,
            sessionId = sessionId,
            appDetails = appDetails,
            loadResult = loadResult,
            stats = stats,
            userProperties = userProperties,
            type = adType,
            device = device,
            showDetails = showDetails,
            consent = consent,
            adOpportunityReport = adOpportunityReport,
            globalStatsReport = globalStatsReport
        )
    }
}
