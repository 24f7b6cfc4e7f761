/*
 * Connects the Criteo SDK to the mediation layer as both a mediation network and a client bidder.
 * initialize requires an Application context and parses CriteoInitParams. It may clear a stored
 * opt-out, builds Criteo with ad units made from every bid slot, stores the instance and then
 * waits a delay. The bidder adapter factories read the stored instance only to apply the
 * child-directed flag, so adapters can still be created before initialization. isInitialized
 * reports whether an instance has been stored.
 */
package com.drabenex.xmediator.mediation.criteo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.AdUnit
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.mediation.criteo.adapter.CriteoBidderAdapter
import com.drabenex.xmediator.mediation.criteo.entities.Consent
import com.drabenex.xmediator.mediation.criteo.entities.CriteoInitParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

class XMediatorCriteoMediationNetwork : MediationNetwork, ClientBidderNetwork {

    /**
     * Shared between initialize, isInitialized and the adapter factories; it stays null until
     * initializeCriteo stores the SDK instance.
     */
    private val atomicCriteo = AtomicReference<Criteo?>(null)

    override suspend fun createBannerBidderAdapter(
        config: BannerBidderConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> {
        // Before initialization the instance is null, so the flag is silently skipped but the
        // adapter is still returned.
        setTagForChildDirected(atomicCriteo.get(), config.consent.isChildDirected)

        // Banner bids always use a 320x50 size, whatever the configuration holds.
        val adUnit = BannerAdUnit(config.bidSlot.bidID, AdSize(320, 50))
        return CriteoBidderAdapter(adUnit, config.consent).success()
    }

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        setTagForChildDirected(atomicCriteo.get(), config.consent.isChildDirected)

        val adUnit = InterstitialAdUnit(config.bidSlot.bidID)
        return CriteoBidderAdapter(adUnit, config.consent).success()
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Becomes true as soon as init() is stored, which happens before the startup delay
        // finishes.
        return (atomicCriteo.get() != null).success()
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // A context that is not an Application fails with Initialization without parsing params.
        // Errors from CriteoInitParams.create pass through flatMap unchanged.
        return (applicationContext as? Application)?.let {
            CriteoInitParams.create(params).flatMap { initConfig ->
                initializeCriteo(it, initConfig)
            }
        } ?: AdapterLoadError.Initialization.error()
    }

    private suspend fun initializeCriteo(
        application: Application,
        initParams: CriteoInitParams
    ): Either<AdapterLoadError.Initialization, Unit> {
        return try {
            // Runs before the builder is created, so any preference removal is finished before
            // init() is called.
            resetConsent(application, initParams)
            with(
                Criteo.Builder(
                    application,
                    initParams.appId
                )
            ) {
                adUnits(initParams.bidSlots.toAdUnits())
                debugLogsEnabled(initParams.verbose)
                setDoNotSell(initParams.consent)

                // Stored before the delay, so concurrent callers can see an instance that is still
                // in its wait period.
                atomicCriteo.set(init())
                // Defaults to 200 ms when initDelay is null.
                waitTimeForInit(initParams.initDelay ?: 200L)
                // Applied after init because it needs the built instance; a null consent flag
                // leaves the setting untouched.
                setTagForChildDirected(atomicCriteo.get(), initParams.consent.isChildDirected)
            }.success()
        } catch (exception: CriteoInitException) {
            // Only CriteoInitException is mapped to an error result; any other exception
            // propagates to the caller.
            AdapterLoadError.Initialization.error()
        }
    }

    // Clears the US privacy opt-out stored in the default shared preferences.
    private suspend fun resetConsent(
        application: Application,
        initParams: CriteoInitParams
    ) {
        if (initParams.resetConsent) {
            // commit() writes synchronously, so it runs on the IO dispatcher instead of the
            // caller's thread.
            withContext(Dispatchers.IO) {
                PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .remove("USPrivacy_Optout")
                    .commit()
            }
        }
    }

    private fun Criteo.Builder.setDoNotSell(consent: Consent) {
        // A null doNotSell leaves the builder's US privacy setting unchanged.
        consent.doNotSell?.let { usPrivacyOptOut(it) }
    }

    private fun setTagForChildDirected(criteo: Criteo?, childDirected: Boolean?) {
        // Does nothing when either the flag or the instance is null.
        childDirected?.let { criteo?.setTagForChildDirectedTreatment(it) }
    }

    private suspend fun waitTimeForInit(initializationDelay: Long) {
        delay(initializationDelay)
    }
}

/**
 * Map keys are ignored and the slot lists are concatenated. For example, lists of 1 and 2 slots
 * give 3 ad units; BANNER slots become 320x50 banners and every other ad type becomes an
 * interstitial.
 */
private fun Map<String, List<BidSlot>>.toAdUnits(): List<AdUnit> {
    return this.values.flatten().map { slot ->
        if (slot.adType == AdType.BANNER)
            BannerAdUnit(slot.bidID, AdSize(320, 50))
        else InterstitialAdUnit(slot.bidID)
    }
}
