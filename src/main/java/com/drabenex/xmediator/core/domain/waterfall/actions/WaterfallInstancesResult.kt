/*
 * Immutable outcome of one waterfall run: the results for each instance plus, on success, the
 * winning report, its configuration, the loadable adapter and the raw adapter result.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult

internal data class WaterfallInstancesResult(
    val internalInstancesResult: List<InternalInstanceResult>,
    val instanceSuccess: InternalInstanceResult.Success? = null,
    val instanceSuccessConfiguration: WaterfallAdapterConfiguration? = null,
    val loadable: Loadable? = null,
    val attemptPosition: Int = 0,
    val successAdapterResult: AdapterLoadResult.Success? = null
) {
    /**
     * Success is decided by instanceSuccess alone; the other success fields are not checked.
     */
    val isSuccess: Boolean get() = instanceSuccess != null
}
