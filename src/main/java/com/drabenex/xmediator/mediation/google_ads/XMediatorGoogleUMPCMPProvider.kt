/*
 * Adapts Google's User Messaging Platform to the CMPProvider contract. Status queries read the
 * ConsentInformation for the given context. The two suspend form methods take the activity from a
 * weak reference, run the UMP call on the main dispatcher through wrapCallback, and resume with
 * success or ShowPrivacyFormFailed. requestConsentInfoUpdate instead returns a CompletableDeferred
 * that UMP's success or failure callback completes later. In each of those three methods a
 * collected activity ends the call with code 999 before UMP is reached.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPParams
import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers

class XMediatorGoogleUMPCMPProvider : CMPProvider {

    /**
     * The activity reference is ignored; the answer comes from the application context, so it
     * still works after the activity is gone.
     */
    override fun canRequestAds(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Boolean =
        UserMessagingPlatform.getConsentInformation(application).canRequestAds()

    override suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        // Returns at once when the activity was collected, so no form load is started; this path
        // reports ShowPrivacyFormFailed even though nothing was shown.
        val activity =
            activityWeakReference.get() ?: return error(
                CMPError.ShowPrivacyFormFailed(ACTIVITY_NOT_FOUND_CODE, ACTIVITY_NOT_FOUND)
            )
        // UMP forms must be shown from the main thread
        return wrapCallback(coroutineContext + Dispatchers.Main) { continuation ->
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError: FormError? ->
                handleFormResult(formError)
                    .also { continuation.resume(it) }
            }
        }
    }

    override fun getCMPName(): String = CMP_NAME

    override fun getCMPVersion(): String = "22.5.0.2"

    /**
     * True only for REQUIRED; NOT_REQUIRED and UNKNOWN, such as before any consent info update,
     * both give false.
     */
    override fun isPrivacyFormAvailable(context: Context): Boolean =
        UserMessagingPlatform.getConsentInformation(context).privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    override fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>> {
        // Returned at once and completed later from UMP's callbacks, so callers must await it
        // rather than read it.
        val deferred = CompletableDeferred<Either<CMPError, Unit>>()
        // The let block evaluates to Unit, which is never null, so the elvis branch runs only when
        // the activity reference is empty.
        activityWeakReference.get()?.let {
            UserMessagingPlatform.getConsentInformation(application)
                .requestConsentInfoUpdate(
                    it,
                    buildRequestParameters(params, application),
                    { deferred.completeSuccess() },
                    { formError: FormError -> deferred.completeWithFormResult(formError) }
                )
        } ?: deferred.complete(activityNotFoundError())
        return deferred
    }

    override fun reset(context: Context) {
        // Clears UMP's stored consent state for this context, so later status queries reflect a
        // fresh state until another update is requested.
        UserMessagingPlatform.getConsentInformation(context).reset()
    }

    override suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        val activity =
            activityWeakReference.get() ?: return error(
                CMPError.ShowPrivacyFormFailed(ACTIVITY_NOT_FOUND_CODE, ACTIVITY_NOT_FOUND)
            )
        return wrapCallback(coroutineContext + Dispatchers.Main) { continuation ->
            UserMessagingPlatform.showPrivacyOptionsForm(activity) {
                // A null error means the form closed without failure and maps to success.
                handleFormResult(it)
                    .also { result -> continuation.resume(result) }
            }
        }
    }

    companion object {
        const val CMP_NAME = "UMP"
        const val ACTIVITY_NOT_FOUND = "Activity not found."
        /**
         * Shared by all three activity-based methods when the weak reference has been cleared.
         */
        const val ACTIVITY_NOT_FOUND_CODE = 999
    }

    private fun activityNotFoundError() =
        error(CMPError.ShowPrivacyFormFailed(ACTIVITY_NOT_FOUND_CODE, ACTIVITY_NOT_FOUND))

    private fun CompletableDeferred<Either<CMPError, Unit>>.completeWithFormResult(formError: FormError) {
        complete(formError.toRequirementsUpdateError())
    }

    /**
     * Used by both form-showing paths. Null becomes success(Unit); a non-null error becomes
     * ShowPrivacyFormFailed carrying UMP's errorCode and message.
     */
    private fun handleFormResult(formError: FormError?): Either<CMPError, Unit> =
        formError?.toShowFormError() ?: success(Unit)

    private fun FormError.toShowFormError() =
        error(CMPError.ShowPrivacyFormFailed(errorCode, message))

    /**
     * Yields null when no debug geography is configured. Otherwise it builds settings with forced
     * testing, so the chosen geography is applied.
     */
    private fun buildDebugSettings(params: CMPParams, context: Context) =
        params.cmpDebugSettings?.cmpDebugGeography?.let {
            ConsentDebugSettings.Builder(context)
                .setDebugGeography(it.toCMPDebugGeography())
                .setForceTesting(true)
                .build()
        }

    private fun buildRequestParameters(
        params: CMPParams,
        context: Context
    ): ConsentRequestParameters {
        // The child-directed flag from params is passed straight through as the
        // under-age-of-consent tag.
        return ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(params.isChildDirected)
            .setConsentDebugSettings(buildDebugSettings(params, context))
            .build()
    }

    private fun CompletableDeferred<Either<CMPError, Unit>>.completeSuccess() {
        complete(success(Unit))
    }

    /**
     * Update failures map to RequirementsUpdateFailed, keeping them distinct from form-show
     * failures.
     */
    private fun FormError.toRequirementsUpdateError(): Either<CMPError, Unit> =
        error(CMPError.RequirementsUpdateFailed(errorCode, message))

    // Maps to the UMP debug geography value; anything else disables the debug geography
    private fun CMPDebugGeography.toCMPDebugGeography(): Int =
        when (this) {
            // For example, CMPDebugGeography.EEA becomes DEBUG_GEOGRAPHY_EEA, so UMP treats the
            // device as inside the EEA while forced testing is on.
            CMPDebugGeography.EEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
            CMPDebugGeography.NotEEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
            else -> 0
        }
}
