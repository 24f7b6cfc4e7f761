/*
 * Gathers small helpers that turn failures into values instead of exceptions. Suspending network
 * calls become an Either of HttpError or the response, and other blocks fall back after logging.
 * Shortcuts for timing, casting, load results and enum lookup sit beside them.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DEFAULT_IMPRESSION_TIMEOUT
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.net.SocketTimeoutException
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

/**
 * Time comes from the injected provider, so start 1000 ms and end 1250 ms give a 250 ms Duration
 * paired with the block's result.
 */
internal fun <T> measureTimeAndReturn(timeProvider: TimeProvider, block: () -> T): Pair<Duration, T> {
    val startTime = timeProvider.nowInMilliseconds()
    val methodResult = block()
    val endTime = timeProvider.nowInMilliseconds()
    val millis = endTime - startTime
    return Pair(Duration.fromMilliseconds(millis), methodResult)
}

private val logCategory = Category("API-REQUEST")

internal suspend fun <T> handleRequest(
        retrofitRequest: suspend () -> T): Either<HttpError, T> {
    return try {
        val response = retrofitRequest.invoke()
        success(response)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Throwable) {
        XMediatorLogger.error(Category.apiRequest) {
            "Error: ${throwable.message}"
        }
        XMediatorLogger.debug(Category.apiRequest) {
            "Stacktrace: ${throwable.stackTrace.joinToString("\n")}"
        }
        // Only socket timeouts get their own error; anything else becomes Unexpected with the
        // message, or an empty string when the message is null.
        val httpError = if(throwable is SocketTimeoutException)
                HttpError.SocketTimeout
        else HttpError.Unexpected(throwable.message ?: "")
        return error(httpError)
    }
}

internal val Category.Companion.apiRequest: Category get() {
    return logCategory
}

internal inline fun <reified T> Any.asTypeOrNull(): T? {
    return if (this is T) this else null
}

internal inline fun <reified T> Any.asTypeOrDefault(default: T): T {
    return asTypeOrNull<T>() ?: default
}

/**
 * Name of the first successful instance in list order, or null when no instance succeeded.
 */
internal val InternalLoadResult.networkName: String? get() =
    instances.filterIsInstance<InternalInstanceResult.Success>().firstOrNull()?.information?.name

internal val InternalLoadResult.impressionTimeout: Long get() =
    adConfiguration.impressionTimeout ?: DEFAULT_IMPRESSION_TIMEOUT

// Returns the last dash-separated segment of the uuid, e.g. 6ec366eb4fff
internal fun UUID.short(): String = toString().split("-").last()

@Suppress("TooGenericExceptionCaught")
internal fun <T> safeCall(error: (Throwable) -> Unit = {}, func: () -> T): Any? {
    return try {
        func()
    } catch (exception: Throwable) {
        error(exception)
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${exception.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${exception.stackTraceToString()}" }
    }
}

@Suppress("TooGenericExceptionCaught")
internal fun <T> safeCall(defaultValue: T, func: () -> T): T {
    return try {
        func()
    } catch (exception: Throwable) {
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${exception.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${exception.stackTraceToString()}" }
        defaultValue
    }
}

/**
 * Applies the receiver function to each constant in declaration order and returns the first whose
 * value equals the argument, or null if none matches; duplicates resolve to the earliest constant.
 */
internal inline fun <reified T : Enum<T>, reified V> (T.() -> V).find(value: V): T? {
    enumValues<T>().forEach {
        if (this(it) == value)
            return it
    }
    return null
}
