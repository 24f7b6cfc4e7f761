/*
 * Declares reading and saving of a list of prebid partner names.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

internal interface PrebidPartnersRepository {

    fun getPrebidPartners(): List<String>

    fun save(partners: List<String>)
}
