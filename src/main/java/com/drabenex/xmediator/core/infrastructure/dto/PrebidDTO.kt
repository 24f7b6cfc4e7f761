/*
 * Builds the JSON record for one prebid bid from either a server-side or a client-side result.
 * Each factory copies the bidder id from the result's configuration and branches on whether the
 * value is an Either.Success or an Either.Error. A success contributes the bid's params, plus the
 * ecpm for client bids. An error contributes an empty params map and the error's trackable string.
 * Server records carry no instance id, type or ecpm.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * latency and error are private, so other code can set them only through the constructor; Gson
 * still writes them because it reads fields directly.
 */
internal data class PrebidDTO(
    @SerializedName("id") val id: String,
    @SerializedName("instance_id") val instanceId: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("ecpm") val ecpm: Float?,
    @SerializedName("params") val params: Map<String, Any>,
    @SerializedName("latency") private val latency: Long?,
    @SerializedName("error") private val error: String?
) {
    companion object {
        fun from(serverResult: ServerBidResult) =
            serverResult.run {
                PrebidDTO(
                    id = configuration.bidderId,
                    instanceId = null,
                    type = null,
                    ecpm = null,
                    params = when (value) {
                        is Either.Success -> value.value.params
                        is Either.Error -> emptyMap()
                    },
                    // Latency is only reported for successful server bids
                    latency = when (value) {
                        is Either.Success -> latency.inMilliseconds()
                        is Either.Error -> null
                    },
                    error = when (value) {
                        is Either.Success -> null
                        is Either.Error -> value.error.trackableError()
                    }
                )
            }

        /**
         * Unlike server bids, client bids always report latency. The type is the bid type's enum
         * name lowercased with Locale.US, so a constant named FOO_BAR becomes foo_bar under any
         * device locale, including Turkish. A missing bid type leaves type null.
         */
        fun from(clientResult: ClientBidResult) =
            clientResult.run {
                PrebidDTO(
                    id = configuration.bidderId,
                    instanceId = configuration.bidSlot.instanceId,
                    type = configuration.bidSlot.bidType?.name?.lowercase(Locale.US),
                    ecpm = when (value) {
                        is Either.Success -> value.value.ecpm
                        is Either.Error -> null
                    },
                    params = when (value) {
                        is Either.Success -> value.value.params
                        is Either.Error -> emptyMap()
                    },
                    latency = latency.inMilliseconds(),
                    error = when (value) {
                        is Either.Success -> null
                        is Either.Error -> value.error.trackableError()
                    }
                )
            }
    }
}
