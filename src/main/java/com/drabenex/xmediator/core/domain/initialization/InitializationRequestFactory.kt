/*
 * Gathers the session id, user properties, app details, device, app status, consent and a global
 * stats report into one InitializationRequest, suspending while those collaborators are queried.
 * The consent value is logged as it is read. Each consent field that is present gets an info line
 * saying so and a debug line with its contents. Absent (null) fields produce no log output.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * The test and verbose flags are fixed at construction and copied unchanged into every request
 * this factory builds.
 */
internal class InitializationRequestFactory(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val appStatusProvider: AppStatusProvider,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val userPropertiesService: UserPropertiesService,
    private val sessionManager: SessionManager,
    private val globalStatsReporter: GlobalStatsReporter
) {
    /**
     * placementIds passes straight through, so a null stays null rather than becoming an empty
     * set. Every collaborator is queried again on each call, so each request reflects the state at
     * build time.
     */
    suspend fun build(placementIds: Set<String>?): InitializationRequest {
        val sessionId = sessionManager.sessionId
        val userProperties = userPropertiesService.getAllProperties()
        val appDetails = this.appDetails
        val device = deviceProvider.get()
        val appStatus = appStatusProvider.get()
        // also runs the logging as a side effect and still returns the consent object itself, so
        // logging cannot alter what goes into the request.
        val consent = consentRepository.get().also { logCMPEnrichedConsent(it) }
        val globalStatsReport = globalStatsReporter.generateReport()

        return InitializationRequest(
            sessionId = sessionId,
            test = test,
            verbose = verbose,
            userProperties = userProperties,
            placementIds = placementIds,
            appDetails = appDetails,
            device = device,
            appStatus = appStatus,
            consent = consent,
            globalStatsReport = globalStatsReport
        )
    }

    /**
     * Fields are logged in this fixed order: GDPR flag, TCF string, US privacy string, then
     * additional consent string.
     */
    private fun logCMPEnrichedConsent(cmpEnrichedConsent: CMPEnrichedConsent) {
        logGdprApplies(cmpEnrichedConsent)
        logTCFString(cmpEnrichedConsent)
        logUSPrivacyString(cmpEnrichedConsent)
        logACString(cmpEnrichedConsent)
    }

    private fun logGdprApplies(cmpEnrichedConsent: CMPEnrichedConsent) {
        // Only null is filtered here, so a present value such as false still produces both log
        // lines.
        cmpEnrichedConsent.cmpConsent.gdprApplies?.let { gdprApplies ->
            XMediatorLogger.info(Category.init) { "IABTCF_gdprApplies is present" }
            XMediatorLogger.debug(Category.init) { "IABTCF_gdprApplies contents: $gdprApplies" }
        }
    }

    private fun logTCFString(cmpEnrichedConsent: CMPEnrichedConsent) {
        // The info line only reports that the string exists; its full contents appear only at
        // debug level.
        cmpEnrichedConsent.cmpConsent.tcString?.let { tcfString ->
            XMediatorLogger.info(Category.init) { "IABTCF_TCString is present" }
            XMediatorLogger.debug(Category.init) { "IABTCF_TCString contents: $tcfString" }
        }
    }

    private fun logACString(cmpEnrichedConsent: CMPEnrichedConsent) {
        // Same pattern as the other helpers, logged under the IABTCF_AddtlConsent key name.
        cmpEnrichedConsent.cmpConsent.acString?.let { acString ->
            XMediatorLogger.info(Category.init) { "IABTCF_AddtlConsent is present" }
            XMediatorLogger.debug(Category.init) { "IABTCF_AddtlConsent contents: $acString" }
        }
    }

    private fun logUSPrivacyString(cmpEnrichedConsent: CMPEnrichedConsent) {
        // Logged under the IABUSPrivacy_String key name rather than the property name.
        cmpEnrichedConsent.cmpConsent.usPrivacyString?.let { usPrivacyString ->
            XMediatorLogger.info(Category.init) { "IABUSPrivacy_String is present" }
            XMediatorLogger.debug(Category.init) { "IABUSPrivacy_String contents: $usPrivacyString" }
        }
    }
}
