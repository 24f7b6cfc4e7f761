/*
 * Keeps the latest partner list passed to save in a field and returns that same list from
 * getPartners; it starts empty and each save replaces it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository

/**
 * Stores a List<Partner> in memory.
 */
internal class InMemoryNetworkRepository : NetworkRepository {
    private var partners: List<Partner> = emptyList()

    override fun save(partners: List<Partner>) {
        this.partners = partners
    }

    override fun getPartners(): List<Partner> = partners
}
