/*
 * Lazily builds the log line for a retried initialization, with the fixed SDK version, the app
 * key, the app version from DIComponent and the client version.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.di.DIComponent

internal class InitializerRetryXMediatorInitClosure(
    private val appKey: String,
    private val initSettings: InitSettings,
) : () -> String {

    override fun invoke(): String =
        "Retrying Init XMediator 1.43.0 | AppKey: $appKey | AppVersion: ${DIComponent.appVersion} | Client version: ${initSettings.clientVersion}"

}
