/*
 * Reads the Helium consent values from the params map. Three flags are kept only when their
 * entries are Booleans, and the economic area is kept as the entry's text, whatever its type.
 */
package com.drabenex.xmediator.mediation.helium.entities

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
         * Values are passed by position, so their order must match the constructor's.
         */
        fun createFrom(params: Map<String, Any>): Consent = Consent(
            params[KEY_HAS_USER_CONSENT] as? Boolean,
            params[KEY_DO_NOT_SELL] as? Boolean,
            params[KEY_IS_CHILD_DIRECTED] as? Boolean,
            params[KEY_ECONOMIC_AREA]?.toString()
        )
    }
}
