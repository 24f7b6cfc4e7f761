/*
 * Holds two reassignable base URLs, one for API calls and one for logging, exposed to Java through
 * static accessors.
 */
package com.drabenex.xmediator.core.utils

object HostSupplier {
    @JvmStatic
    var host: String = "https://api.mediation.example/"

    @JvmStatic
    var loggerHost: String = "https://logs.collector.solarwinds.com"
}
