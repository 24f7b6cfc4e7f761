/*
 * Models the outcome passed to an impression callback: a single success, or an error carrying a
 * numeric code and message.
 */
package com.drabenex.xmediator.core.domain.banner

internal sealed class ImpressionResult {
    internal object Success: ImpressionResult()

    sealed class Error(val code: Int, val message: String) : ImpressionResult() {
        internal object NotEnoughViewingTime : Error(120000, "Banner ad view not shown for the whole impression time.")
        internal object Obstructed : Error(120001, "Banner ad view was obstructed.")
    }
}
