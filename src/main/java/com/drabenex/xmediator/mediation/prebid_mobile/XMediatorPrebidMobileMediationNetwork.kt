/*
 * Reports and starts Prebid Mobile initialization for the mediation layer. isInitialized reads the
 * AtomicBoolean flag. initialize builds XMediatorPrebidMobileMediationNetworkInitializeClosure2
 * from the context, the params and this network, then runs it through wrapCallback on the main
 * dispatcher, which hands it the continuation. getLogTag supplies the bracketed prefix used in log
 * lines.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PbmInitParams
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers

class XMediatorPrebidMobileMediationNetwork : InitializableNetwork {

    /**
     * Starts false and nothing in this class sets it, so isInitialized answers false until other
     * code in the module flips it.
     */
    internal val initialized = AtomicBoolean(false)

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = success(initialized.get())

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        val initialize = XMediatorPrebidMobileMediationNetworkInitializeClosure2(applicationContext, params, this)
        // Dispatchers.Main makes the closure run on the main thread.
        return wrapCallback(Dispatchers.Main) { initialize(it) }
    }

    // Only logged: no Prebid request is made yet that would carry the consent
    internal fun updateConsent(consent: PbmInitParams.Consent) {
        XMediatorLogger.debug(Category.prebidMobile) { "${getLogTag("updateConsent")} $consent" }
    }

    /**
     * For example, getLogTag("updateConsent") gives "[PrebidMobile#updateConsent]".
     */
    internal fun getLogTag(method: String): String = "[PrebidMobile#$method]"
}
