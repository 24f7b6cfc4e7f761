/*
 * Parses AdView credentials from a string map, returning null unless both app_id and pos_id are
 * present and non-blank.
 */
package com.drabenex.xmediator.mediation.adview

internal class AdViewLoadParams(
    val appId: String,
    val posId: String,
    val verbose: Boolean,
) {
    companion object {
        fun createFrom(params: Map<String, String>?): AdViewLoadParams? {
            if (params == null) {
                return null
            }

            val appId = params["app_id"]
            val posId = params["pos_id"]
            // Kotlin's String?.toBoolean() is true only for "true" in any case, so a missing key
            // or "yes" gives false.
            val verbose = params["verbose"].toBoolean()

            if (appId.isNullOrBlank() || posId.isNullOrBlank()) {
                return null
            }

            return AdViewLoadParams(appId, posId, verbose)
        }
    }
    
}
