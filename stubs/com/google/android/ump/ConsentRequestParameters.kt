// Stand-in for com.google.android.ump.ConsentRequestParameters (Google User Messaging Platform), which no registry
// serves.
package com.google.android.ump

class ConsentRequestParameters private constructor(
    internal val tagForUnderAgeOfConsent: Boolean,
    internal val consentDebugSettings: ConsentDebugSettings?,
) {
    class Builder {
        private var tagForUnderAgeOfConsent = false
        private var consentDebugSettings: ConsentDebugSettings? = null

        fun setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Boolean): Builder =
            apply { this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent }

        fun setConsentDebugSettings(consentDebugSettings: ConsentDebugSettings?): Builder =
            apply { this.consentDebugSettings = consentDebugSettings }

        fun build(): ConsentRequestParameters = ConsentRequestParameters(tagForUnderAgeOfConsent, consentDebugSettings)
    }
}
