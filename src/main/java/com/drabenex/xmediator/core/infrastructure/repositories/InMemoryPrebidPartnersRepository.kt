package com.drabenex.xmediator.core.infrastructure.repositories

/**
 * An in-memory implementation of the [PrebidPartnersRepository].
 *
 * This repository keeps the last saved list of [partners] so it can be retrieved later.
 */
internal class InMemoryPrebidPartnersRepository : PrebidPartnersRepository {

    private var partners: List<String> = emptyList()

    /**
     * Replaces the previous list entirely and keeps the caller's list reference as given, without
     * copying it.
     */
    override fun save(partners: List<String>) {
        this.partners = partners
    }

    override fun getPrebidPartners(): List<String> {
        return this.partners
    }
}
