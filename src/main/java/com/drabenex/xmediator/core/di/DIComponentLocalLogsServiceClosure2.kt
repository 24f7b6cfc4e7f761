/*
 * Creates the default local logs service, handing it the test device settings repository obtained
 * through DIComponent.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.logger.DefaultLocalLogsService

internal object DIComponentLocalLogsServiceClosure2 : () -> DefaultLocalLogsService {

    override fun invoke() = DefaultLocalLogsService(
        DIComponent.testDeviceSettingsRepository
    )
}
