// Stand-in for the Criteo Publisher SDK's ad units (com.criteo.publisher.model), which no registry serves:
// the types mediation/criteo builds.
package com.criteo.publisher.model

data class AdSize(val width: Int, val height: Int)

abstract class AdUnit internal constructor(val adUnitId: String)

class BannerAdUnit(adUnitId: String, val size: AdSize) : AdUnit(adUnitId)

class InterstitialAdUnit(adUnitId: String) : AdUnit(adUnitId)
