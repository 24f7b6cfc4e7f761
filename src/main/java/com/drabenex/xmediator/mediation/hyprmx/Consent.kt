/*
 * Reads the four optional consent signals from a load request's parameter map into one value.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_ECONOMIC_AREA
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?
) {
    companion object {
        /**
         * Each field is null when its key is absent. The three flags are also null when the value
         * is not a real Boolean, so a string "true" is dropped.
         */
        fun createFrom(params: Map<String, Any>): Consent {
            val hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean
            val doNotSell = params[KEY_DO_NOT_SELL] as? Boolean
            val isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean
            // Any non-null value is kept in its string form.
            val economicArea = params[KEY_ECONOMIC_AREA]?.toString()
            return Consent(
                hasUserConsent,
                doNotSell,
                isChildDirected,
                economicArea
            )
        }
    }
}
