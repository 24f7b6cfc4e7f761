/*
 * Reads an adapter's impression timeout from its params, defaulting to 50.
 */
@file:JvmName("WaterfallAdapterConfigurationKt")

package com.drabenex.xmediator.core.domain.waterfall.entities.request

const val IMPRESSION_TIMEOUT_KEY = "impression_timeout"
const val DEFAULT_IMPRESSION_TIMEOUT = 50L

/**
 * A null receiver, a missing key or a value like "1.5" all yield 50.
 */
internal fun WaterfallAdapterConfiguration?.getImpressionTimeout(): Long =
    this?.params?.get(IMPRESSION_TIMEOUT_KEY)?.toString()?.toLongOrNull()
        ?: DEFAULT_IMPRESSION_TIMEOUT
