/*
 * Wraps the shared logger with one fixed category and an ad unit tag. Instances come only from
 * buildLogger, which takes adunitId from the load params.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams

/**
 * Logs through [XMediatorLogger] in one category, each message tagged with the ad unit it is about.
 */
class GoogleLogger private constructor(private val category: Category, private val adunitId: String) {

    fun debug(message: () -> String) = XMediatorLogger.debug(category) { tagged(message) }

    fun info(message: () -> String) = XMediatorLogger.info(category) { tagged(message) }

    fun warning(message: () -> String) = XMediatorLogger.warning(category) { tagged(message) }

    fun error(message: () -> String) = XMediatorLogger.error(category) { tagged(message) }

    /**
     * The caller's message lambda is invoked only inside the outer lambda handed to
     * XMediatorLogger, so the text is built only when that lambda runs.
     */
    private fun tagged(message: () -> String) = "($adunitId) ${message()}"

    companion object {
        fun buildLogger(loadParams: GoogleLoadParams, category: Category = Category.google): GoogleLogger =
            GoogleLogger(category, loadParams.adunitId)
    }
}
