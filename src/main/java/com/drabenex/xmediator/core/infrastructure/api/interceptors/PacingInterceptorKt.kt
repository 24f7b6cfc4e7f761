/*
 * Defines the pacing log category, the message used on synthetic pacing responses, and the
 * response header that carries the pacing timeout.
 */
@file:JvmName("PacingInterceptorKt")

package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("API-PACING")

val Category.Companion.pacing: Category
    get() = logCategory

internal const val HTTP_MESSAGE_PACING = "pacing"
internal const val X3M_PACING_HEADER = "x3m-pacing"
