/*
 * Lazily builds a log message naming the app visibility that the initializer reports.
 */
package com.drabenex.xmediator.core.domain.initialization

internal class InitializerInitialSetupClosure1x2(private val initializer: Initializer) : () -> String {

    override fun invoke(): String = "App is in ${initializer.getAppVisibility()}"

}
