/*
 * Declares suspending storage for test-device settings, saving both flags together and reading
 * each back separately.
 */
package com.drabenex.xmediator.core.domain.tracking

internal interface TestDeviceSettingsRepository {
    suspend fun isTestDevice(): Boolean
    suspend fun save(settings: TestDeviceSettings)
    suspend fun areLocalLogsEnabled(): Boolean
}
