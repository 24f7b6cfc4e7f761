package com.drabenex.xmediator.mediation.google_ads.domain.entities

data class GoogleInitParams(
    val consent: Consent,
    val initializeAdapters: Boolean,
) {
    companion object {
        fun createFrom(params: Map<String, Any>): GoogleInitParams = GoogleInitParams(
            consent = Consent.createFrom(params),
            initializeAdapters = params["initialize_adapters"].toString().toBoolean(),
        )
    }
}
