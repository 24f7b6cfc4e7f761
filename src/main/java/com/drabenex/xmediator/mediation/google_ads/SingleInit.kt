/*
 * Initializes the Google Mobile Ads SDK once for suspending callers. A mutex serializes calls. The
 * first caller stores the application context weakly and may disable adapter initialization. It
 * then suspends until the SDK completion callback sets the initialized flag and resumes it with
 * success. Callers arriving after that get success at once. The weakApplicationContext property
 * lets other code read or replace the stored context.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleInitParams
import com.drabenex.xmediator.mediation.google_ads.utils.google
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object SingleInit {
    private val initMutex = Mutex()
    private var initialized: Boolean = false
    private var applicationContextRef = WeakReference<Context?>(null)

    /**
     * Returns a short human-readable summary of the adapters' initialization states,
     * intended for diagnostic logging only.
     */
    internal fun describeAdapterStatuses(): String =
        MobileAds.getInitializationStatus()?.adapterStatusMap
            ?.map { (name, status) -> "$name=${status.initializationState}" }
            .orEmpty()
            .joinToString(prefix = "[", postfix = "]", separator = ",")

    var weakApplicationContext: WeakReference<Context?>
        get() = applicationContextRef
        set(value) {
            applicationContextRef = value
        }

    suspend fun initialize(context: Context, params: GoogleInitParams): Either<AdapterLoadError, Unit> {
        // The lock is held across the suspension. Concurrent callers wait until the SDK reports
        // completion, then see initialized as true and skip initialization.
        initMutex.withLock {
            if (initialized.not()) {
                // Keeps the application context rather than the passed one, so a passed Activity
                // is not retained here.
                applicationContextRef = WeakReference(context.applicationContext)
                return wrapCallback(coroutineContext) { continuation ->
                    if (!params.initializeAdapters) {
                        // Runs before MobileAds.initialize, so this initialization skips starting
                        // mediation adapters.
                        MobileAds.disableMediationAdapterInitialization(context)
                    }
                    MobileAds.initialize(context) {
                        onMobileAdsInitialized(continuation, it)
                    }
                }
            } else {
                return success(Unit)
            }
        }
    }

    /**
     * Always a success. The value stays false until the SDK completion callback has run.
     */
    fun isInitialized(): Either<AdapterLoadError, Boolean> {
        return success(initialized)
    }

    private fun onMobileAdsInitialized(
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        it: InitializationStatus
    ) {
        // The flag is set only in the completion callback, so isInitialized never reports true
        // before the SDK finishes. The status argument is unused, and the logged map is read again
        // from MobileAds.
        initialized = true
        XMediatorLogger.info(Category.google) {
            "Mediation initialization status map: ${describeAdapterStatuses()}"
        }
        continuation.resume(success(Unit))
    }
}
