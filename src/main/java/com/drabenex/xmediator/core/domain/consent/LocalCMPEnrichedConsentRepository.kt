package com.drabenex.xmediator.core.domain.consent

import android.content.Context
import android.content.SharedPreferences
import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalCMPEnrichedConsentRepository(
    private val context: Context,
    private val consentInformationRepository: ConsentInformationRepository,
    private val consentResolver: ConsentResolver
) : CMPEnrichedConsentRepository {

    /**
     * Lazy, so the file is first opened during a read on the IO dispatcher. The name matches
     * Android's default preferences file, where the CMP stores its keys.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context.applicationContext.getSharedPreferences(
            "${context.applicationContext.packageName}_preferences",
            Context.MODE_PRIVATE
        )
    }

    override suspend fun get(): CMPEnrichedConsent {
        val consent = getCMPConsentStrings()

        return CMPEnrichedConsent(
            consentInformation = consentInformationRepository.get(),
            cmpConsent = consent,
            economicArea = consentInformationRepository.economicArea,
            cmpAutomationResult = consentInformationRepository.getCmpAutomationResult()
        )
    }

    /**
     * The consent strings are retrieved from the shared preferences where the CMP stores them.
     */
    internal suspend fun getCMPConsentStrings(): CMPConsent = withContext(Dispatchers.IO) {
        // If the toggle is enabled, use the ConsentResolver to extract the consent strings,
        // otherwise read them directly from the shared preferences.
        if (XMediatorToggles.isConsentResolverEnabled) consentResolver() else legacyResolver()
    }

    /**
     * Uses the ConsentResolver to extract the consent strings from the shared preferences.
     */
    private fun consentResolver(): CMPConsent {
        // With the consent-string toggle off, nothing is read and an empty CMPConsent is returned.
        if (!XMediatorToggles.isCMPConsentStringEnabled) {
            return CMPConsent.empty()
        }

        // A negative value means no gdprApplies is available and becomes null; any non-negative
        // value passes through unchanged.
        val gdprApplies = consentResolver.gdprApplies
        return CMPConsent(
            if (gdprApplies >= 0) gdprApplies else null,
            consentResolver.tcString,
            consentResolver.usPrivacyString,
            consentResolver.acString
        )
    }

    /**
     * Legacy method to extract the consent strings from the shared preferences
     * filtered by the standard IAB keys.
     */
    @Suppress("MagicNumber")
    private fun legacyResolver(): CMPConsent {
        if (!XMediatorToggles.isCMPConsentStringEnabled) {
            return CMPConsent.empty()
        }

        // A missing key yields -1 and then null, and a stored -1 is treated the same way. For
        // example, a stored 1 gives gdprApplies 1.
        val gdprApplies = sharedPreferences.getInt(
            "IABTCF_gdprApplies", GDPR_APPLIES_NO_VALUE
        )
        // This path never reads an AC string, so the fourth value is always null.
        return CMPConsent(
            if (gdprApplies != GDPR_APPLIES_NO_VALUE) gdprApplies else null,
            sharedPreferences.getString("IABTCF_TCString", null),
            sharedPreferences.getString("IABUSPrivacy_String", null),
            null
        )
    }

    companion object {
        private const val GDPR_APPLIES_NO_VALUE = -1
    }
}
