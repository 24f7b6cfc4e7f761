// Stand-in for com.google.android.ump.UserMessagingPlatform (Google User Messaging Platform), which no registry
// serves. It keeps one ConsentInformation per process. loadAndShowConsentFormIfRequired() shows the consent form only
// while consent is required (closing the form gives consent), and completes at once with no error when it is not
// required, or with FormError code 3 before a successful requestConsentInfoUpdate(). showPrivacyOptionsForm() shows
// the privacy options form only while privacy options are required, else completes with FormError code 3.
// A shown form completes with no error when it is closed (see ConsentForm). Listeners run on the main Looper.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

internal const val ERROR_CODE_INVALID_OPERATION = 3

internal fun postOnMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) =
        when {
            !consentInformation.updated -> postOnMain {
                listener.onConsentFormDismissed(
                    FormError(ERROR_CODE_INVALID_OPERATION, "The consent information has not been updated.")
                )
            }
            consentInformation.consentFormRequired ->
                ConsentForm("Consent").show(activity, listener) { consentInformation.consentGiven = true }
            else -> postOnMain { listener.onConsentFormDismissed(null) }
        }

    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) =
        if (consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            ConsentForm("Privacy options").show(activity, listener) {}
        } else {
            postOnMain {
                listener.onConsentFormDismissed(
                    FormError(ERROR_CODE_INVALID_OPERATION, "The privacy options form is not required.")
                )
            }
        }
}
