/*
 * Forwards logging calls straight to a RemoteLoggingAppender and remembers the last metadata and
 * LogConfig it passed on. update() replays both to the inner appender and is the only place the
 * repository is read. Equality and hashing use only a constant id.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.domain.papertrail.RemoteLoggingAppender
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender

internal class RemoteLoggingAppenderWrapper(
    private val repository: LoggerRepository,
    private val remoteAppender: RemoteLoggingAppender = RemoteLoggingAppender()
) : LoggingAppender, LogConfigAware {

    private val id = "RemoteAppenderWrapper"

    private var logConfig: LogConfig? = null

    private var metadata: Metadata? = null

    override fun sendLog(category: Category, level: Level, message: () -> String) {
        remoteAppender.sendLog(category, level, message)
    }

    override fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
        remoteAppender.setMetadata(metadata)
    }

    override fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
        remoteAppender.setLogConfig(logConfig)
    }

    fun update() {
        // Re-sends the cached metadata so the inner appender gets it again; this is skipped if
        // none was set yet.
        metadata?.let(::setMetadata)

        // The repository's config replaces the cached one only when logging is enabled; otherwise
        // the last config set, if any, is re-sent unchanged.
        if (repository.isLoggingEnabled) {
            logConfig = repository.logConfig
        }
        logConfig?.let(::setLogConfig)
    }

    /**
     * Every instance has the same id, so any two wrappers are equal and share one hash code.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RemoteLoggingAppenderWrapper

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
