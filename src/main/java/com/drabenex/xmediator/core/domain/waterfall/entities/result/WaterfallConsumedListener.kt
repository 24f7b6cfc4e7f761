/*
 * Callback with one no-argument method, consumed, carrying no data.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

internal interface WaterfallConsumedListener {
    fun consumed()
}
