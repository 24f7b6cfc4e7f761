/*
 * Contract for saving or clearing toggle strings and reading a logging flag and LogConfig.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.papertrail.LogConfig

internal interface LoggerRepository {
    val isLoggingEnabled: Boolean
    val logConfig: LogConfig
    fun clear()
    fun save(toggles: Set<String>)
}
