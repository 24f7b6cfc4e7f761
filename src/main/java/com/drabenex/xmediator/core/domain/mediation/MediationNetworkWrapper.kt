/*
 * Wraps an InitializableNetwork so that initialization runs in one shared job and adapter creation
 * receives consent and toggle parameters. initIfRequired first asks the network whether it is
 * initialized. If it is not, and no earlier attempt has failed, one IO coroutine is started under
 * a mutex; it calls initialize, records the elapsed time in StatsRepository and stores the outcome
 * in initResult. Every caller then joins that job and returns the stored result. A stored failure
 * is returned to later callers without a retry. The create methods narrow the network to
 * MediationNetwork and forward the call with enriched params, or return UnsupportedType.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.addConsentInformation
import com.drabenex.xmediator.core.domain.consent.putAdapterToggles
import com.drabenex.xmediator.core.domain.consent.putConsent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.doIfSuccess
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.fold
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.metatype
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val XIFA_KEY = "xifa"

internal class MediationNetworkWrapper(
    val initializableNetwork: InitializableNetwork,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val xIfaProvider: XIfaProvider
) {

    private val mutex = Mutex()
    /**
     * Assigned only in launchInitJob while mutex is held; the code reads it only after its
     * initialization has been checked or after the locked block has launched it.
     */
    private lateinit var initJob: Job
    /**
     * Written only by the init job, either with the network's own result or with Initialization
     * when it throws; read by hasFailed and after the join.
     */
    private lateinit var initResult: Either<AdapterLoadError, Unit>

    suspend fun initIfRequired(
        initPartner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {

        // Consent is read once per call and is used both for the isInitialized check and for the
        // job this call may launch.
        val partner = initPartner
            .addConsentInformation(consentRepository.get())

        val params = putAdapterToggles(partner.params)

        return initializableNetwork
            .isInitialized(params, application)
            .fold(
                ifLeft = { error(it) },
                ifRight = { isInit ->
                    if (isInit)
                        success(Unit)
                    else {
                        when {
                            // A stored failure is returned as is, so once initialization fails
                            // this wrapper never launches another attempt.
                            hasFailed() -> initResult
                            else -> {
                                // The lock keeps two concurrent callers from both launching a job;
                                // the second one sees the first job still active and only joins
                                // it.
                                mutex.withLock {
                                    if (jobNotStarted())
                                        launchInitJob(
                                            initPartner = partner,
                                            applicationContext = application,
                                            activity = activityWeakReference
                                        )
                                }

                                // The join happens outside the lock, so other callers can pass the
                                // check and wait on the same job at the same time.
                                initJob.join()

                                initResult
                            }
                        }
                    }
                }
            )
    }

    private fun hasFailed() = ::initResult.isInitialized && initResult is Either.Error

    /**
     * A completed job counts as not started, so if a run succeeded but the network still reports
     * itself uninitialized, the next call launches a fresh job.
     */
    private fun jobNotStarted() = !::initJob.isInitialized || !(initJob.isActive)

    private fun launchInitJob(
        initPartner: InitPartner,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ) {
        // The job runs in a new scope on the IO dispatcher rather than as a child of the caller,
        // so cancelling a waiting caller does not cancel initialization.
        initJob = CoroutineScope(coroutineDispatchers.IO)
            .launch {
                // Anything thrown by initialize or by the stats call is caught here and turned
                // into a failure result.
                kotlin.runCatching {
                    // Elapsed time is the end time minus this value; for example, a start of 1000
                    // and an end of 1350 records 350 ms against the partner name.
                    val initializingStartTimestamp = timeProvider.nowInMilliseconds()

                    val initializationResult: Either<AdapterLoadError, Unit> =
                        initializableNetwork
                            .initialize(
                                params = putAdapterToggles(initPartner.params) + addXIfa(),
                                applicationContext = applicationContext,
                                activity = activity
                            )
                            .doIfSuccess {
                                // Runs only when initialize returns success, so failed attempts
                                // leave no stats entry.
                                statsRepository.addInitializedNetwork(
                                    initPartner.name,
                                    timeProvider.nowInMilliseconds() - initializingStartTimestamp
                                )
                            }

                    initializationResult
                }.onSuccess { initResult = it }
                    .onFailure { cause ->
                        XMediatorLogger.error { "Cause: ${cause.message}" }
                        // The thrown cause is only logged; callers receive the generic
                        // Initialization error.
                        initResult = error(AdapterLoadError.Initialization)
                    }
            }
    }

    private suspend fun addXIfa(): Map<String, Any> {
        // With the toggle off, the init params get no xifa entry at all.
        return if (XMediatorToggles.xifaInAdapterEnabled) {
            // If the provider yields null, the map is empty and the plus on the params leaves them
            // unchanged; otherwise it adds one entry under the key xifa.
            xIfaProvider.provide()?.let { mapOf(XIFA_KEY to it) } ?: mapOf()
        } else {
            mapOf()
        }
    }

    suspend fun createInterstitialAdapter(
        params: PartnerParams,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {

        // When metatype yields null, the network cannot create adapters, and the call returns
        // UnsupportedType without reaching it.
        val mediationNetwork = initializableNetwork.metatype<MediationNetwork>()
            ?: return error(AdapterLoadError.UnsupportedType)

        // Consent is read fresh on each call and merged first, then adapter toggles are added to
        // that result.
        return mediationNetwork.createInterstitialAdapter(
            putAdapterToggles(putConsent(params, consentRepository.get())),
            application,
            activityWeakReference
        )
    }

    suspend fun createRewardedAdapter(
        params: PartnerParams,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {

        val mediationNetwork = initializableNetwork.metatype<MediationNetwork>()
            ?: return error(AdapterLoadError.UnsupportedType)

        return mediationNetwork.createRewardedAdapter(
            putAdapterToggles(putConsent(params, consentRepository.get())),
            application,
            activityWeakReference
        )
    }

    suspend fun createBannerAdapter(
        bannerSize: Banner.Size,
        params: PartnerParams,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {

        val mediationNetwork = initializableNetwork.metatype<MediationNetwork>()
            ?: return error(AdapterLoadError.UnsupportedType)

        // BannerSize.from converts the public Banner.Size into the domain size that
        // MediationNetwork expects.
        return mediationNetwork.createBannerAdapter(
            BannerSize.from(bannerSize),
            putAdapterToggles(putConsent(params, consentRepository.get())),
            application,
            activityWeakReference
        )
    }

}
