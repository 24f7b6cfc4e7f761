/*
 * Turns on local logging from stored test-device settings at startup, then refreshes those
 * settings from the init response. init reads only the saved flag, while update derives both
 * flags, persists them, and attaches a LocalLoggingAppender when local logs are on.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettings
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LocalLoggingAppender

internal class DefaultLocalLogsService(
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository
) : LocalLogsService {

    override suspend fun init() {
        if (testDeviceSettingsRepository.areLocalLogsEnabled()) {
            XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        }
    }

    override suspend fun update(initResponse: InitResponse) {
        // The forceTestDevice toggle overrides both server flags, so when it is true the device
        // counts as a test device with local logs even if the response says false.
        val isTestDevice = initResponse.isTestDevice || XMediatorToggles.forceTestDevice
        val enableLocalLogs = initResponse.enableLocalLogs || XMediatorToggles.forceTestDevice

        val testDeviceSettings = TestDeviceSettings(isTestDevice, enableLocalLogs)
        testDeviceSettingsRepository.save(testDeviceSettings)
        if (testDeviceSettings.enableLocalLogs) {
            XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        }
    }
}
