package com.drabenex.xmediator.mediation.tappx.utils

import android.content.Context
import android.content.SharedPreferences
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.Consent
import com.weldedor.android.xmediator.core.api.ConsentUtils

private const val HAS_USER_CONSENT = "has_user_consent"

private const val DO_NOT_SELL = "do_not_sell"

private const val IS_CHILD_DIRECTED = "is_child_directed"

/**
 * Hands the consent to the Tappx SDK through its privacy SharedPreferences. With the consent resolver on and a
 * TCF vendor id known, the user's consent is the CMP's TCF consent for that vendor.
 */
internal fun applyConsent(context: Context, consent: Consent, sharedPreferencesProvider: SharedPreferencesProvider) {
    val hasUserConsent = Consent.tcfVendorId?.takeIf { Consent.isConsentResolverEnabled == true }
        ?.let { ConsentUtils.hasTcConsent(it) } ?: consent.hasUserConsent
    XMediatorLogger.debug(Category.tappx) { "applyConsent to ${context.packageName}: $consent, hasUserConsent: $hasUserConsent" }
    sharedPreferencesProvider.get().edit()
        .putOrRemove(HAS_USER_CONSENT, hasUserConsent)
        .putOrRemove(DO_NOT_SELL, consent.doNotSell)
        .putOrRemove(IS_CHILD_DIRECTED, consent.isChildDirected)
        .apply()
}

private fun SharedPreferences.Editor.putOrRemove(key: String, value: Boolean?): SharedPreferences.Editor =
    if (value == null) remove(key) else putBoolean(key, value)
