/*
 * Runs automated consent gathering through a CMP provider from the factory and saves the outcome
 * to the consent repository as a CMPAutomationResult. If there is no provider, only an
 * InvalidClassname status is stored. Otherwise a consent info update is started. If ads can
 * already be requested, the result is saved without waiting for that update. If not, the service
 * waits for the update, then gathers consent if required. Each path ends with exactly one save.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

/**
 * The factory defaults to the CMPProviderFactory object. The repository receives the single result
 * of each run.
 */
internal class CMPAutomationService(
    private val cmpProviderFactory: CMPProviderFactory = CMPProviderFactory,
    private val consentRepository: ConsentInformationRepository,
) {
    suspend fun runAutomatedConsentGathering(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        consentInformation: ConsentInformation,
    ) {
        val cmpProvider = cmpProviderFactory.get()

        // With no provider there is no name, version or canRequestAds answer, so the overload that
        // stores only the status is used.
        if (cmpProvider == null) {
            saveAutomationResult(CMPAutomationResult.StatusCode.InvalidClassname)
            return
        }

        val cmpProviderContext = CMPProviderContext(
            activityWeakReference = activityWeakReference,
            application = application,
            cmpProvider = cmpProvider,
            consentInformation = consentInformation
        )

        // The update is started before the canRequestAds check, which does not wait for it. When
        // consent is already gathered, this deferred is never awaited here.
        val requestConsentInfoDeferred = requestConsentInfoUpdate(cmpProviderContext)

        if (cmpProviderContext.canRequestAds()) {
            saveAutomationResult(cmpProviderContext, CMPAutomationResult.StatusCode.ConsentAlreadyGathered)
            return
        }

        awaitRequestConsentInfo(cmpProviderContext, requestConsentInfoDeferred)
    }

    private suspend fun awaitRequestConsentInfo(
        context: CMPProviderContext,
        infoUpdateDeferred: CompletableDeferred<Either<CMPError, Unit>>
    ) {
        // Suspends until the provider completes the deferred. An Error stops the run with
        // RequirementsUpdateFailed, and gathering only begins after a Success.
        when (val consentInfoResult = infoUpdateDeferred.await()) {
            is Either.Error -> {
                saveAutomationFailure(
                    context,
                    CMPAutomationResult.StatusCode.RequirementsUpdateFailed,
                    consentInfoResult.error.reason
                )
            }
            is Either.Success -> launchGatherConsent(context)
        }
    }

    private suspend fun launchGatherConsent(
        context: CMPProviderContext
    ) {
        // A provider Error becomes ConsentGatheringFailed with its reason logged. A Success
        // becomes ConsentGathered.
        when (val result = gatherConsentIfRequired(context)) {
            is Either.Error -> saveAutomationFailure(
                context,
                CMPAutomationResult.StatusCode.ConsentGatheringFailed,
                result.error.reason
            )
            is Either.Success -> saveAutomationResult(
                context,
                CMPAutomationResult.StatusCode.ConsentGathered
            )
        }
    }

    private suspend fun gatherConsentIfRequired(context: CMPProviderContext): Either<out CMPError, Unit> {
        XMediatorLogger.info(Category.cmpAutomation) { "Gather consent if required called..." }

        return context.cmpProvider.gatherConsentIfRequired(
            activityWeakReference = context.activityWeakReference,
            application = context.application
        )
    }

    /**
     * Not suspending: the provider returns the deferred at once, and the caller decides whether to
     * await it.
     */
    private fun requestConsentInfoUpdate(context: CMPProviderContext): CompletableDeferred<Either<CMPError, Unit>> {
        XMediatorLogger.info(Category.cmpAutomation) { "Consent requirements update requested..." }

        return context.cmpProvider.requestConsentInfoUpdate(
            activityWeakReference = context.activityWeakReference,
            application = context.application,
            params = CMPParams(
                context.consentInformation.isChildDirected ?: false,
                cmpDebugSettings = context.consentInformation.cmpDebugSettings
            )
        )
    }

    /**
     * The reason is only logged at error level. The saved result holds the status code but not the
     * reason text.
     */
    private suspend fun saveAutomationFailure(
        context: CMPProviderContext,
        statusFailCode: CMPAutomationResult.StatusCode,
        reason: String
    ) {
        logError(reason)
        saveAutomationResult(context, statusFailCode)
    }

    private suspend fun saveAutomationResult(statusCode: CMPAutomationResult.StatusCode) {
        log(statusCode)

        consentRepository.save(
            CMPAutomationResult(
                statusCode
            )
        )
    }

    /**
     * Stores the provider name, its version and a fresh canRequestAds answer. Because
     * canRequestAds is queried again here, the saved value reflects the state after gathering.
     */
    private suspend fun saveAutomationResult(
        context: CMPProviderContext,
        statusCode: CMPAutomationResult.StatusCode
    ) {
        log(statusCode)

        consentRepository.save(
            CMPAutomationResult(
                status = statusCode,
                cmpProviderName = context.cmpProvider.getCMPName(),
                cmpProviderVersion = context.cmpProvider.getCMPVersion(),
                canRequestAds = context.canRequestAds()
            )
        )
    }

    private fun log(statusCode: CMPAutomationResult.StatusCode) {
        XMediatorLogger.info(Category.cmpAutomation) { "CMP Automation complete! Result: ${statusCode.description}" }
    }

    private fun CMPProviderContext.canRequestAds(): Boolean =
        cmpProvider.canRequestAds(
            activityWeakReference = activityWeakReference,
            application = application
        )

    private fun logError(reason: String) = XMediatorLogger.error(Category.cmpAutomation) { "Error: $reason" }

    /**
     * Bundles the run's inputs so each helper takes one argument.
     */
    private data class CMPProviderContext(
        val activityWeakReference: WeakReference<Activity>,
        val application: Application,
        val cmpProvider: CMPProvider,
        val consentInformation: ConsentInformation
    )
}
