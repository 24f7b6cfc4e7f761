package com.drabenex.xmediator.core.domain.stats

/**
 * Puts the last ecpm and the list size under prefixed stat keys, so prefix "hist_" yields
 * "hist_cpm_last"; an empty list yields an empty map.
 */
fun List<Float>.toEcpmStatsMap(prefix: String = ""): Map<String, Any> =
    if (this.isEmpty()) {
        mapOf()
    } else {
        mapOf(
            "$prefix${AdStatsKeys.CPM_LAST}" to last(),
            "$prefix${AdStatsKeys.IMPRESSION_COUNT}" to size
        )
    }
