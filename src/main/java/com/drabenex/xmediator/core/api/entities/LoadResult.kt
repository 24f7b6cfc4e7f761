/*
 * Summarizes one load: a waterfall's per-instance results plus its ids and extras.
 */
package com.drabenex.xmediator.core.api.entities

data class LoadResult(
    val waterfallId: String,
    val instances: List<InstanceResult>,
    val lifecycleId: String,
    val extras: Map<String, Any?>,
) {

    /**
     * Computed once at construction from the first Success in list order.
     */
    val isSuccessful: Boolean = successResultOrNull() != null

    fun successResultOrNull(): InstanceResult.Success? =
        instances.filterIsInstance<InstanceResult.Success>().firstOrNull()
}
