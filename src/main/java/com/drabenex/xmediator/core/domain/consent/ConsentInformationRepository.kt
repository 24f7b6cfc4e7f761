/*
 * Contract for saving and reading consent information and the automation result, with a
 * Preferences DataStore handed in through setDataStore. The economic area has its own plain getter
 * and setter.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CMPAutomationResult

interface ConsentInformationRepository {
    suspend fun setDataStore(dataStore : DataStore<Preferences>)
    val economicArea: EconomicArea?
    fun updateEconomicArea(economicArea: EconomicArea?)
    /**
     * Non-suspending read that may be null, unlike get().
     */
    val sync: ConsentInformation?
    suspend fun save(consentInformation: ConsentInformation)
    suspend fun save(cmpAutomationResult: CMPAutomationResult)
    suspend fun get(): ConsentInformation
    suspend fun cleanSavedIsChildDirected()
    suspend fun getCmpAutomationResult(): CMPAutomationResult?
}
