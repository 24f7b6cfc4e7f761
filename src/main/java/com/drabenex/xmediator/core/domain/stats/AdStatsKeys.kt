/*
 * Translates stat keys into track keys, collapsing any key that contains a known stat name into a
 * short bta form and passing all other keys through unchanged.
 */
package com.drabenex.xmediator.core.domain.stats

object AdStatsKeys {

    const val CPM_LAST = "cpm_last"

    const val IMPRESSION_COUNT = "impression_count"

    fun getTrackStatKey(key: String): String {
        // The CPM check runs first, so "hist_cpm_last" becomes "bta_hist_cpm", while
        // "impression_count" becomes "bta_count".
        return when {
            key.contains(CPM_LAST) -> btaCpm(key.contains("hist_"))
            key.contains(IMPRESSION_COUNT) -> btaCount(key.contains("hist_"))
            else -> key
        }
    }

    private fun btaCpm(isHist: Boolean) = btaCompose("cpm", isHist)
    private fun btaCount(isHist: Boolean) = btaCompose("count", isHist)
    private fun btaCompose(post: String, isHist: Boolean) = "bta${if (isHist) "_hist" else ""}_$post"
}
