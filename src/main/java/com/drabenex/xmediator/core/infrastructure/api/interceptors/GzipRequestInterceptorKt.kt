/*
 * Provides a log category for API compression messages, exposed as an extension property on the
 * Category companion.
 */
@file:JvmName("GzipRequestInterceptorKt")

package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("API-COMPRESSION")

val Category.Companion.compression: Category
    get() = logCategory
