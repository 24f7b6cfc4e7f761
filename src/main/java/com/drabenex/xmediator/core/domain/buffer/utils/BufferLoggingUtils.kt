/*
 * Logs buffer messages under one shared category, building each message only when the logger
 * invokes the lambda.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Created once per process, so every Buffer lookup returns this same instance.
 */
private val bufferCategory = Category("BUFFER")

internal fun logInfo(message: () -> String) =
    XMediatorLogger.info(Category.Buffer) { message() }

internal fun logDebug(message: () -> String) =
    XMediatorLogger.debug(Category.Buffer) { message() }

/**
 * Makes the category reachable as Category.Buffer.
 */
internal val Category.Companion.Buffer: Category get() = bufferCategory
