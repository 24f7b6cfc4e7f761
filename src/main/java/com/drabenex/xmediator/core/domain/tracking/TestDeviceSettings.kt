/*
 * Pairs a test-device flag with a flag that enables local logs.
 */
package com.drabenex.xmediator.core.domain.tracking

internal data class TestDeviceSettings(
    val isTestDevice: Boolean,
    val enableLocalLogs: Boolean
)
