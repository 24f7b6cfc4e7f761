/*
 * Lazily builds the log message for a failed reinitialization, naming the app key.
 */
package com.drabenex.xmediator.core.domain.initialization

internal class InitializerInitializeClosure(private val appKey: String) : () -> String {

    override fun invoke(): String = "Mediation reinitialization failure, with key $appKey"

}
