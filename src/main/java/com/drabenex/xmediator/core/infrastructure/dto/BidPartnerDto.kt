/*
 * Deserialized bid partner entry whose id, name and raw params map convert one-to-one into the
 * domain BidPartner.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.google.gson.annotations.SerializedName

internal data class BidPartnerDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("params")
    val params: Map<String, Any>
) {
    fun toBidPartner() = BidPartner(id = id, name = name, params = params)
}
