package com.drabenex.xmediator.mediation.google_ads.domain

import com.drabenex.xmediator.core.domain.core.Either

internal interface AdStringService {
    /**
     * Fetches the ad string served at [adStringUrl]; [onResult] runs on the main thread.
     */
    fun getAdString(adStringUrl: String, onResult: (Either<Exception, String>) -> Unit)
}
