/*
 * Map keys under which the load request passes the placement id and the cached ad.
 */
package com.drabenex.xmediator.mediation.helium.utils

internal object LocalParamsKey {
    const val PLACEMENT_ID = "placement_id"
    const val CACHE_AD = "cached_ad"
}
