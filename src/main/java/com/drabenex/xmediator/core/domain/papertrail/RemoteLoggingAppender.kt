/*
 * Filters log lines against the current LogConfig and posts each line that passes as one
 * plain-text HTTP request to HostSupplier.loggerHost. Filtering and formatting happen on the
 * caller's thread, while the request runs on a single background thread, so lines go out in
 * submission order. Nothing is sent until setLogConfig has been called.
 */
package com.drabenex.xmediator.core.domain.papertrail

import com.drabenex.xmediator.core.infrastructure.api.networking.OkHttpClientSupplier
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the log lines that pass the [LogConfig] (minimum level, categories or `ANY`) to
 * [HostSupplier.loggerHost], one plain-text line per request, on its own thread.
 */
class RemoteLoggingAppender : LoggingAppender, LogConfigAware {

    /**
     * A daemon thread does not keep the process alive, and a single thread keeps the posts
     * sequential.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "XMediator-RemoteLogs").apply { isDaemon = true } }
    /**
     * The HTTP client is built on the first post, on the executor thread.
     */
    private val client: OkHttpClient by lazy { OkHttpClientSupplier.okHttpClient() }

    /**
     * Volatile because the setters and sendLog may run on different threads.
     */
    @Volatile
    private var logConfig: LogConfig? = null

    @Volatile
    private var metadata: Metadata? = null

    override fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
    }

    override fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
    }

    override fun sendLog(category: Category, level: Level, message: () -> String) {
        val config = logConfig ?: return
        // A line passes only if its level's verbosity is at least that of the configured minimum
        // level.
        if (level.verbosity < config.minimumLevel.verbosity) return
        if (ANY !in config.categories && category !in config.categories) return
        // The message supplier is evaluated only after both filters pass; when no metadata is set,
        // a dash holds its place.
        val line = "${config.id} ${config.appKey} ${config.deviceCountry} ${metadata ?: "-"} [$level] [$category] ${message()}"
        executor.execute { post(line) }
    }

    private fun post(line: String) {
        try {
            val request = Request.Builder()
                .url(HostSupplier.loggerHost)
                .post(line.toRequestBody(TEXT))
                .build()
            // Closing the response releases its connection back to the client.
            client.newCall(request).execute().close()
        } catch (ignored: Exception) {
            // Failures are not logged: the log line would come back here.
        }
    }

    private companion object {
        val ANY = Category("ANY")
        val TEXT = "text/plain; charset=utf-8".toMediaType()
    }
}
