/*
 * Single-method callback for load results, which a lambda can implement.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal fun interface LoadResultNotifier {
    fun onLoadResult(loadResult: InternalLoadResult)
}
