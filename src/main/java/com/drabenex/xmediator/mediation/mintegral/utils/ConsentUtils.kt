package com.drabenex.xmediator.mediation.mintegral.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.mbridge.msdk.MBridgeSDK

// Hands the consent the params carry to the SDK; an unset flag leaves the SDK's status as it is
internal fun applyConsent(params: Map<String, Any>, context: Context) {
    (params[KEY_HAS_USER_CONSENT] as? Boolean)?.let { MBridgeSDK.setConsentStatus(context, it) }
    (params[KEY_DO_NOT_SELL] as? Boolean)?.let { MBridgeSDK.setDoNotTrackStatus(it) }
}
