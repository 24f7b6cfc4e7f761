package com.drabenex.xmediator.mediation.google_ads.domain.entities

import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {
    // A user who no longer opts out of the sale drops the restricted data processing stored before
    val reset: Boolean
        get() = doNotSell == false

    companion object {
        fun createFrom(params: Map<String, Any>): Consent = Consent(
            hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
            doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
            isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
        )
    }
}
