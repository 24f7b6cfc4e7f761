/*
 * Holds the waterfall endpoint path; PacingInterceptor compares only its last segment against
 * request paths.
 */
@file:JvmName("WaterfallApiKt")

package com.drabenex.xmediator.core.infrastructure.api

const val WATERFALL_PATH = "xmediator/waterfall"
