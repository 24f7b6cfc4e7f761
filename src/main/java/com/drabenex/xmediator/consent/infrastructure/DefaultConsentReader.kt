/*
 * Reads the consent values that consent tools store in the app's default shared preferences and
 * pushes them to listeners. setConsentListener replays the values stored at that moment to the new
 * listener on a background coroutine. init() subscribes to preference changes, so each later write
 * to one of the four known keys is read, cached in an atomic holder and sent to all observers.
 * Clearing the preferences file resets every cached value and notifies observers with null and
 * GDPR_APPLIES_NO_VALUE.
 */
package com.drabenex.xmediator.consent.infrastructure

import android.content.Context
import android.content.SharedPreferences
import com.drabenex.xmediator.consent.consent
import com.drabenex.xmediator.consent.domain.ConsentListener
import com.drabenex.xmediator.consent.domain.ConsentReader
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DefaultConsentReader(
    private val context: Context,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().IO),
) : ConsentReader, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Every listener added here receives live changes; only the newly added one gets the replay.
     */
    private var observers: MutableList<ConsentListener> = mutableListOf()
    private val tcStringRef = AtomicReference<String?>(null)
    private val acStringRef = AtomicReference<String?>(null)
    private val gdprAppliesRef = AtomicInteger(GDPR_APPLIES_NO_VALUE)
    private val usPrivacyStringRef = AtomicReference<String?>(null)

    override fun init() {
        XMediatorLogger.debug(Category.consent) { "DefaultConsentReader init" }
        // Android holds these listeners weakly, so this reader must stay referenced for callbacks
        // to keep arriving. Earlier writes are seen only through the replay.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun setConsentListener(consentListener: ConsentListener) {
        // The replay runs asynchronously while the listener joins observers at once, so a live
        // change may reach it before or after the replayed values.
        setAndUpdateLastValues(consentListener)
        observers.add(consentListener)
    }

    private fun setAndUpdateLastValues(consentListener: ConsentListener) {
        coroutineScope.launch {
            setLasValues()
            informUpdates(consentListener)
        }
    }

    /**
     * Re-read from preferences at replay time, and only present values are sent. Null strings and
     * a GDPR flag of GDPR_APPLIES_NO_VALUE are skipped, so the listener keeps its own defaults for
     * them.
     */
    private fun informUpdates(consentListener: ConsentListener) {
        tcStringRef.get()?.let {
            XMediatorLogger.debug(Category.consent) { "Inform last TCString: $it" }
            consentListener.onUpdatedTcString(it)
        }
        acStringRef.get()?.let {
            XMediatorLogger.debug(Category.consent) { "Inform last ACString: $it" }
            consentListener.onUpdatedAcConsent(it)
        }
        usPrivacyStringRef.get()?.let {
            XMediatorLogger.debug(Category.consent) { "Inform last USPrivacy: $it" }
            consentListener.onUpdatedUsPrivacy(it)
        }
        gdprAppliesRef.get().let {
            if (it != GDPR_APPLIES_NO_VALUE) {
                consentListener.onUpdatedGdprApplies(it)
            }
        }
    }

    /**
     * Opened lazily on first use, from init() or the replay coroutine; '<package>_preferences' is
     * the app's default preferences file.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context
            .applicationContext
            .getSharedPreferences("${context.applicationContext.packageName}_preferences", Context.MODE_PRIVATE)
    }

    private fun setLasValues() {
        tcStringRef.set(sharedPreferences.getString(TC_STRING_KEY, null))
        acStringRef.set(sharedPreferences.getString(AC_STRING_KEY, null))
        usPrivacyStringRef.set(sharedPreferences.getString(US_PRIVACY_KEY, null))
        gdprAppliesRef.set(sharedPreferences.getInt(GDPR_APPLIES_KEY, GDPR_APPLIES_NO_VALUE))
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // A null key arrives when the whole file is cleared on Android 11 and later. Keys outside
        // the four below are ignored.
        key?.let {
            when (key) {
                // A removed key reads as null and is forwarded as null, which clears the
                // observer's value.
                US_PRIVACY_KEY -> updateConsentValue(sharedPreferences, key) {
                    usPrivacyStringRef.set(it)
                    observers.forEach { observer -> observer.onUpdatedUsPrivacy(it) }
                }
                TC_STRING_KEY -> updateConsentValue(sharedPreferences, key) {
                    tcStringRef.set(it)
                    observers.forEach { observer -> observer.onUpdatedTcString(it) }
                }
                AC_STRING_KEY -> updateConsentValue(sharedPreferences, key) {
                    acStringRef.set(it)
                    observers.forEach { observer -> observer.onUpdatedAcConsent(it) }
                }
                GDPR_APPLIES_KEY -> {
                    val gdprApplies = sharedPreferences.getInt(key, GDPR_APPLIES_NO_VALUE)
                    XMediatorLogger.debug(Category.consent) { "Key Changed: $key with value: $gdprApplies" }
                    gdprAppliesRef.set(gdprApplies)
                    observers.forEach { observer -> observer.onUpdatedGdprApplies(gdprApplies) }
                }
            }
        } ?: XMediatorLogger.debug(Category.consent) { "Shared Preferences cleared" }.also {
            tcStringRef.set(null)
            gdprAppliesRef.set(GDPR_APPLIES_NO_VALUE)
            usPrivacyStringRef.set(null)
            acStringRef.set(null)
            observers.forEach { observer ->
                observer.onUpdatedTcString(null)
                observer.onUpdatedGdprApplies(GDPR_APPLIES_NO_VALUE)
                observer.onUpdatedUsPrivacy(null)
                observer.onUpdatedAcConsent(null)
            }
        }
    }

    private fun updateConsentValue(sharedPreferences: SharedPreferences, key: String, informToObserver: (String?) -> Unit) {
        val value = sharedPreferences.getString(key, null)
        XMediatorLogger.debug(Category.consent) { "Key Changed: $key with value: ${value}" }
        informToObserver(value)
    }

}

/**
 * Standard IAB preference keys written by consent-management platforms; values under other keys
 * never reach observers.
 */
private const val TC_STRING_KEY = "IABTCF_TCString"

private const val AC_STRING_KEY = "IABTCF_AddtlConsent"

private const val US_PRIVACY_KEY = "IABUSPrivacy_String"

private const val GDPR_APPLIES_KEY = "IABTCF_gdprApplies"

/**
 * Marks a GDPR flag that has not been stored; the replay skips it, while a cleared file sends it.
 */
const val GDPR_APPLIES_NO_VALUE = -1
