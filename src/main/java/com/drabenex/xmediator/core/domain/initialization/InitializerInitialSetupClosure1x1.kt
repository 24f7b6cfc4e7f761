/*
 * Lazily builds the startup log line, combining the fixed SDK version, the app key, the app
 * version read from DIComponent and the client version.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.di.DIComponent

internal class InitializerInitialSetupClosure1x1(
    private val appKey: String,
    private val initSettings: InitSettings,
) : () -> String {

    override fun invoke(): String =
        "Running XMediator 1.43.0 | AppKey: $appKey | AppVersion: ${DIComponent.appVersion} | Client version: ${initSettings.clientVersion}"

}
