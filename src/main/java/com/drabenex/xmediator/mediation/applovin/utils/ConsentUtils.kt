package com.drabenex.xmediator.mediation.applovin.utils

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED

// Hands the consent keys that are present to the SDK's privacy settings; absent keys leave them unset
internal fun applyConsent(params: Map<String, Any>, context: Context) {
    (params[KEY_HAS_USER_CONSENT] as? Boolean)?.let { AppLovinPrivacySettings.setHasUserConsent(it, context) }
    (params[KEY_DO_NOT_SELL] as? Boolean)?.let { AppLovinPrivacySettings.setDoNotSell(it, context) }
    (params[KEY_IS_CHILD_DIRECTED] as? Boolean)?.let { AppLovinPrivacySettings.setIsAgeRestrictedUser(it, context) }
}
