/*
 * Tags log messages for one ad type and id, then forwards them to XMediatorLogger at the requested
 * level, with the uuid in parentheses before the text.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class AdTypeLogger(
    private val adType: String,
    private val uuid: String,
) {

    fun log(verbosity: Level, message: () -> String) {
        // Long names that match none of the known ad types still get logged, under a Category
        // built from the raw string.
        val category = when (adType) {
            AdType.BANNER.longName -> Category.banner
            AdType.INTERSTITIAL.longName -> Category.interstitial
            AdType.REWARDED.longName -> Category.rewarded
            else -> Category(adType)
        }
        when (verbosity) {
            Level.DEBUG -> XMediatorLogger.debug(category) { "($uuid) ${message()}" }
            Level.INFO -> XMediatorLogger.info(category) { "($uuid) ${message()}" }
            Level.WARN -> XMediatorLogger.warning(category) { "($uuid) ${message()}" }
            Level.ERROR -> XMediatorLogger.error(category) { "($uuid) ${message()}" }
        }
    }
}
