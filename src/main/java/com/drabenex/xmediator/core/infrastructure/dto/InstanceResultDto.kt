/*
 * Tracking record for one waterfall instance attempt; its private fields are reachable only
 * through Gson serialization under the shown keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

class InstanceResultDto(
    @SerializedName("id") private val id: String,
    @SerializedName("partner") private val partner: String,
    @SerializedName("ecpm") private val ecpm: Float,
    @SerializedName("latency") private val latency: Long,
    @SerializedName("error") private val error: String? = null,
    @SerializedName("notify_params") private val notifyParams: Map<String, Any>?,
)
