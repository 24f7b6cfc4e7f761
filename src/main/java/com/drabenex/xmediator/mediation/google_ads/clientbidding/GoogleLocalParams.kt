/*
 * Holds the map keys under which a bid response stores its placement ID and ad-holding adapter.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

object GoogleLocalParams {
    const val KEY_PLACEMENT_ID = "google-placement-id"
    const val KEY_AD = "google-ad"
}
