/*
 * Holds a waterfall response that Gson parses using the JSON keys named in @SerializedName: the
 * adapter configurations under instances, plus optional auto refresh, confidence and notify
 * parameters.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * fastImpressionInstances defaults to an empty list, but Gson can create objects without calling
 * the Kotlin constructor, so a missing key may still leave it null.
 */
internal data class WaterfallResponseDTO(
    @SerializedName("waterfall_id")
    val waterfallId: String,
    @SerializedName("lifecycle_id")
    val lifecycleId: String,
    @SerializedName("auto_refresh")
    val autoRefresh: Long?,
    @SerializedName("confidence")
    val confidence: ConfidenceDTO?,
    @SerializedName("instances")
    val instances: List<WaterfallAdapterConfigurationDTO>,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any>?,
    @SerializedName("fast_impression_instances")
    val fastImpressionInstances: List<WaterfallAdapterConfigurationDTO>? = listOf()
)
