package com.drabenex.xmediator.mediation.tappx.entities

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"

private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"

private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"

private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"

private const val TCF_VENDOR_ID_KEY = "tcf_vendor_id"

private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {

    companion object {
        internal var isConsentResolverEnabled: Boolean? = null
        internal var tcfVendorId: Int? = null

        fun createFrom(params: Map<String, Any>): Consent {
            // Resolver flag and vendor id are taken from the first params that are seen
            if (isConsentResolverEnabled == null) {
                isConsentResolverEnabled = isConsentResolverEnabled(params)
            }

            if (tcfVendorId == null) {
                tcfVendorId = getVendorId(params)
            }

            return Consent(
                hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
                doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
                isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
                economicArea = params[KEY_ECONOMIC_AREA]?.toString(),
            )
        }

        private fun getVendorId(params: Map<String, Any>): Int? =
            (params[TCF_VENDOR_ID_KEY] as? String)?.toIntOrNull()

        private fun isConsentResolverEnabled(params: Map<String, Any>): Boolean =
            (params[ADAPTER_CONSENT_RESOLVER_KEY] as? Boolean) ?: false
    }
}
