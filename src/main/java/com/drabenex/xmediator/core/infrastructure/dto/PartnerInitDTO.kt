/*
 * Holds one partner's initialization config as read from JSON through the SerializedName keys, and
 * converts it into the domain Partner with defaults and parsing applied.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.google.gson.annotations.SerializedName

internal data class PartnerInitDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("classname")
    val classname: String,
    @SerializedName("params")
    val params: Map<String, Any>,
    @SerializedName("bid_config")
    val bidConfig: Map<String, List<SlotDto>>?,
    @SerializedName("init_timeout")
    val initTimeout: Long?,
    @SerializedName("early_init")
    val earlyInit: Boolean,
    @SerializedName("mode")
    val mode: String,
) {
    /**
     * Passes the arguments by position, so their order must match Partner's constructor. Each slot
     * list in bidConfig is mapped with toSlot, and a null bidConfig stays null. A missing
     * initTimeout becomes 5000, and the mode string is parsed by PartnerMode.parse.
     */
    fun toPartner() =
        Partner(
            id,
            name,
            classname,
            params,
            bidConfig?.mapValues { it.value.map { it.toSlot() } },
            initTimeout ?: 5000,
            earlyInit,
            PartnerMode.parse(mode),
        )
}
