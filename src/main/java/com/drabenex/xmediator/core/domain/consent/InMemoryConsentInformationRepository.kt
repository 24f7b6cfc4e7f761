/*
 * Keeps consent information in memory and mirrors only its child-directed flag into a Preferences
 * DataStore, so that flag can be restored when memory lacks it. Each save stores the new value,
 * then writes or clears the persisted flag. It then rebuilds the merged value through get, which
 * also refreshes the copy returned by the non-suspending sync property. A shared mutex orders the
 * startup load with saves. The DataStore arrives later through setDataStore, and until then
 * persistence steps do nothing and reads find no stored flag.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CMPAutomationResult
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class InMemoryConsentInformationRepository(
    coroutineDispatchers: CoroutineDispatchers = CoroutineDispatchers()
) : ConsentInformationRepository {

    private var currentConsentInformation: ConsentInformation? = null
    /**
     * Holds the last value produced by get, which sync reads without suspending.
     */
    private var savedConsentInformation: ConsentInformation? = null
    private var cmpAutomationResult: CMPAutomationResult? = null
    override var economicArea: EconomicArea? = null
        private set
    private var dataStore: DataStore<Preferences>? = null
    private val mutex = Mutex()

    init {
        // The initial load runs in the background, so sync yields a default ConsentInformation
        // until it finishes, and the mutex keeps it from interleaving with save.
        CoroutineScope(coroutineDispatchers.io).launch {
            mutex.withLock { savedConsentInformation = get() }
        }
    }

    override suspend fun save(consentInformation: ConsentInformation) {
        XMediatorLogger.info(Category.init, InMemoryConsentInformationRepositorySaveClosure2(consentInformation))
        mutex.withLock {
            currentConsentInformation = consentInformation
            persistIsChildDirected(consentInformation)
            // Re-reading through get fills a null child-directed flag from the store and refreshes
            // the copy that sync returns.
            savedConsentInformation = get()
        }
    }

    override suspend fun save(cmpAutomationResult: CMPAutomationResult) {
        this.cmpAutomationResult = cmpAutomationResult
    }

    override suspend fun getCmpAutomationResult(): CMPAutomationResult? {
        return this.cmpAutomationResult
    }

    override suspend fun get(): ConsentInformation {
        // With the toggle off, a fresh default is returned and neither field changes.
        if (!XMediatorToggles.isConsentInformationEnabled) {
            return ConsentInformation()
        } else if (currentConsentInformation?.isChildDirected != null) {
            savedConsentInformation = currentConsentInformation
            return currentConsentInformation!!
        }
        // The child-directed flag is missing in memory, so read the persisted one
        val current = currentConsentInformation
        if (current != null) {
            // For example, a current value with hasUserConsent true and a null flag, with true
            // stored under the key, becomes the same value with isChildDirected true. With no
            // store or no key, the flag stays null.
            val isChildDirected = dataStore?.data?.map { prefs ->
                prefs[KEY_IS_CHILD_DIRECTED]
            }?.firstOrNull()
            currentConsentInformation = ConsentInformation(
                hasUserConsent = current.hasUserConsent,
                doNotSell = current.doNotSell,
                isChildDirected = isChildDirected,
                isCMPAutomationEnabled = current.isCMPAutomationEnabled,
                cmpDebugSettings = current.cmpDebugSettings
            )
        } else {
            val isChildDirected = dataStore?.data?.let {
                InMemoryConsentInformationRepositoryGetInlinedMapClosure2(it)
            }?.firstOrNull()
            // With nothing in memory, the result carries only the stored flag, or null if there is
            // none.
            currentConsentInformation = ConsentInformation(
                isChildDirected = isChildDirected
            )
        }
        savedConsentInformation = currentConsentInformation
        return currentConsentInformation!!
    }

    override val sync: ConsentInformation
        get() = savedConsentInformation
            ?: ConsentInformation()

    override fun updateEconomicArea(economicArea: EconomicArea?) {
        this.economicArea = economicArea
    }

    override suspend fun cleanSavedIsChildDirected() {
        // Removing the key rather than writing false means a later read yields null for the flag.
        dataStore?.edit { prefs ->
            prefs.remove(KEY_IS_CHILD_DIRECTED)
        }
    }

    override suspend fun setDataStore(dataStore: DataStore<Preferences>) {
        // Saves made before the store existed skipped persistence, so the current flag is written
        // now.
        this.dataStore = dataStore
        currentConsentInformation?.let {
            persistIsChildDirected(it)
        }
    }

    private suspend fun persistIsChildDirected(consentInformation: ConsentInformation) {
        val isChildDirected = consentInformation.isChildDirected
        // A null flag leaves the store untouched, and false clears the key instead of storing it.
        if (isChildDirected != null) {
            if (!isChildDirected) {
                cleanSavedIsChildDirected()
            } else {
                dataStore?.edit(InMemoryConsentInformationRepositoryPersistIsChildDirectedClosure2x1())
            }
        }
    }

    companion object {
        /**
         * This is the Preferences key under which the child-directed flag is kept.
         */
        internal val KEY_IS_CHILD_DIRECTED = booleanPreferencesKey("consent_information_is_child_directed")
    }
}
