/*
 * Central logging hub: a process-wide set of appenders receives every debug, info, warning or
 * error call with its category, level and unevaluated message. Metadata and log config are stored
 * so that appenders added later receive the latest values first. Each update is also pushed to
 * every appender already registered.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import java.util.concurrent.CopyOnWriteArraySet

object XMediatorLogger {

    /**
     * The copy-on-write set lets logging iterate while appenders are added or cleared on other
     * threads, without concurrent modification errors. Adding the same appender twice is ignored.
     */
    private val appenders = CopyOnWriteArraySet<LoggingAppender>()

    private var metadata: Metadata? = null
    private var logConfig: LogConfig? = null

    internal fun clear() = appenders.clear()

    internal fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
        for (appender in appenders) appender.setMetadata(metadata)
    }

    fun addLoggingAppender(appender: LoggingAppender) {
        metadata?.also { appender.setMetadata(it) }
        // Only LogConfigAware appenders take the config, while every appender gets the metadata.
        logConfig?.also { if (appender is LogConfigAware) appender.setLogConfig(it) }
        appenders.add(appender)
    }

    fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
        for (appender in appenders) {
            if (appender is LogConfigAware) appender.setLogConfig(logConfig)
        }
    }

    fun debug(category: Category = Category.default, message: () -> String) = log(category, Level.DEBUG, message)

    fun info(category: Category = Category.default, message: () -> String) = log(category, Level.INFO, message)

    fun warning(category: Category = Category.default, message: () -> String) = log(category, Level.WARN, message)

    fun error(category: Category = Category.default, message: () -> String) = log(category, Level.ERROR, message)

    private fun log(category: Category, verbosity: Level, message: () -> String) {
        for (appender in appenders) appender.sendLog(category, verbosity, message)
    }
}
