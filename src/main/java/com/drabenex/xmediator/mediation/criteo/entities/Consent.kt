/*
 * Reads the Criteo consent flags out of the mediation params map.
 */
package com.drabenex.xmediator.mediation.criteo.entities

import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {
    companion object {
        /**
         * A string such as "true" counts as absent, because only a real Boolean passes the safe
         * cast.
         */
        fun createFrom(params: Map<String, Any>): Consent = Consent(
            doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
            isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
        )
    }
}
