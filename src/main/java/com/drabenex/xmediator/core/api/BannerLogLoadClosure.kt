/*
 * Builds the load log line, appending loadType and retryFired with no separator.
 */
package com.drabenex.xmediator.core.api

internal class BannerLogLoadClosure(
    private val loadType: String,
    private val retryFired: String
) : () -> String {
    override fun invoke() = "Called Banner#load() $loadType$retryFired"
}
