/*
 * Holds the placement id, cached fullscreen ad and consent that a fullscreen load needs.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd

internal data class FullscreenParams(
    val placementId: String,
    val ad: ChartboostMediationFullscreenAd,
    val consent: Consent
)
