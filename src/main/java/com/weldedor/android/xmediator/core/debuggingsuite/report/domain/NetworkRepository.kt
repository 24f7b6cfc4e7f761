/*
 * Declares reading and saving a list of partners.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

internal interface NetworkRepository {
    fun getPartners(): List<Partner>

    fun save(partners: List<Partner>)
}
