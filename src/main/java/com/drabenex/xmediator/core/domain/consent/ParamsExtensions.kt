/*
 * Copies consent values and adapter toggles into partner initialization parameter maps. putConsent
 * adds each present consent field under a fixed key, addConsentInformation applies it to a copied
 * InitPartner, and putAdapterToggles sets every toggle prefixed adapter_ to true.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.utils.XMediatorToggles

fun InitPartner.addConsentInformation(
    consent: CMPEnrichedConsent
) = this.copy(params = putConsent(params, consent))

internal fun putConsent(params: Map<String, Any>, consent: CMPEnrichedConsent): Map<String, Any> {
    // Works on a copy so the caller's map is never modified; null fields are skipped and existing
    // keys are overwritten. Example: {a=1} with hasUserConsent=true and doNotSell=null gives {a=1,
    // com_drabenex_xmediator_has_user_consent=true}.
    var newParams = params.toMap()

    consent.consentInformation.hasUserConsent?.let { hasUserConsent ->
        newParams = newParams.toMutableMap().apply {
            put(
                KEY_HAS_USER_CONSENT,
                hasUserConsent
            )
        }
    }

    consent.consentInformation.doNotSell?.let { doNotSell ->
        newParams = newParams.toMutableMap().apply {
            put(
                KEY_DO_NOT_SELL,
                doNotSell
            )
        }
    }

    consent.consentInformation.isChildDirected?.let { isChildDirected ->
        newParams = newParams.toMutableMap().apply {
            put(
                KEY_IS_CHILD_DIRECTED,
                isChildDirected
            )
        }
    }

    // Stores the area's value property rather than the economic area object itself.
    consent.economicArea?.let { economicArea ->
        newParams = newParams.toMutableMap().apply {
            put(KEY_ECONOMIC_AREA, economicArea.value)
        }
    }

    return newParams
}

/**
 * Any existing entry whose key matches an adapter toggle is replaced with true.
 */
internal fun putAdapterToggles(params: Map<String, Any>): Map<String, Any> = params.toMutableMap().apply {
    XMediatorToggles.all
        .filter { it.startsWith("adapter_") }
        .forEach {
            put(it, true)
        }
}

internal const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"

internal const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"

internal const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"

internal const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"
