/*
 * Provides a log category for circuit-breaker messages, exposed as an extension property on the
 * Category companion.
 */
@file:JvmName("WaterfallApiCircuitBreakerKt")

package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("CIRCUIT-BREAKER")

val Category.Companion.circuitBreaker: Category
    get() = logCategory
