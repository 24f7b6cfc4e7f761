// Stand-in for com.google.android.ump.ConsentInformation (Google User Messaging Platform), which no registry serves.
// requestConsentInfoUpdate() takes the user's region from the request's debug geography: EEA makes consent and the
// privacy options required; any other value (or no debug settings) makes neither required. On a finishing activity it
// fails with FormError code 3. canRequestAds() is true once updated, unless consent is required and not yet given.
// reset() forgets everything. Listeners run on the main Looper.
package com.google.android.ump

import android.app.Activity

class ConsentInformation internal constructor() {
    internal var updated = false
    internal var inEea = false
    internal var consentGiven = false
    internal val consentFormRequired: Boolean
        get() = updated && inEea && !consentGiven

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = when {
            !updated -> PrivacyOptionsRequirementStatus.UNKNOWN
            inEea -> PrivacyOptionsRequirementStatus.REQUIRED
            else -> PrivacyOptionsRequirementStatus.NOT_REQUIRED
        }

    fun canRequestAds(): Boolean = updated && !consentFormRequired

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onConsentInfoUpdateSuccessListener: OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailureListener: OnConsentInfoUpdateFailureListener,
    ) = postOnMain {
        if (activity.isFinishing) {
            onConsentInfoUpdateFailureListener.onConsentInfoUpdateFailure(
                FormError(ERROR_CODE_INVALID_OPERATION, "The activity is finishing.")
            )
        } else {
            inEea = params.consentDebugSettings?.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
            updated = true
            onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess()
        }
    }

    fun reset() {
        updated = false
        inEea = false
        consentGiven = false
    }

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}
