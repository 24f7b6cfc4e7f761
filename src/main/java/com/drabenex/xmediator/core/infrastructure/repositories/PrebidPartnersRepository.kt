package com.drabenex.xmediator.core.infrastructure.repositories

internal interface PrebidPartnersRepository {

    val prebidPartners: List<String>?

    fun save(partners: List<String>)
}
