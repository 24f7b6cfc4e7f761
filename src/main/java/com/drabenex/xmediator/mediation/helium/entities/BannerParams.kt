/*
 * Holds the placement id, cached banner ad and consent for one banner load.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.HeliumBannerAd

internal data class BannerParams(val placementId: String, val ad: HeliumBannerAd, val consent: Consent)
