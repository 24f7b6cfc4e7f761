/*
 * Sets up the Prebid Mobile SDK as a callback-style step that is handed a SafeContinuation and
 * finishes it later. It first writes global PrebidMobile settings and consent from the params map.
 * It then may register a renderer plugin and starts SDK initialization. The continuation is
 * resumed from the SDK's status callback with success whatever status is reported, and the
 * network's initialized flag is set only after that resume.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PbmInitParams
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.api.data.InitializationStatus
import org.prebid.mobile.api.rendering.PrebidRenderer
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister
import org.prebid.mobile.rendering.sdk.ManagersResolver
import org.prebid.mobile.rendering.sdk.SdkInitializer

internal class XMediatorPrebidMobileMediationNetworkInitializeClosure2(
    private val applicationContext: Context,
    private val params: Map<String, Any>,
    private val network: XMediatorPrebidMobileMediationNetwork,
) : (SafeContinuation<Either<AdapterLoadError, Unit>>) -> Unit {

    override fun invoke(safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>) {
        ManagersResolver.getInstance().prepare(applicationContext)
        val initParams = PbmInitParams.createFrom(params)

        PrebidMobile.bannerTimeout = initParams.bannerTimeout

        if (initParams.debug) {
            PrebidMobile.setLogLevel(PrebidMobile.LogLevel.DEBUG)
        }

        network.updateConsent(initParams.consent)

        // The renderer plugin is registered unless the parsed params turn this off, and it is
        // registered before initSync runs.
        if (!initParams.isFixBannerTimeoutDisabled) {
            PrebidMobilePluginRegister.getInstance().registerPlugin(PrebidRenderer())
        }

        val logTag = network.getLogTag("initialize")
        XMediatorLogger.info(Category.prebidMobile, XMediatorPrebidMobileMediationNetworkInitializeClosure2x2(logTag))

        // The continuation is completed only from this callback, so the caller stays suspended
        // until the SDK reports a status.
        SdkInitializer.initSync(applicationContext) {
            onSdkInitialized(safeContinuation, network, logTag, it)
        }
    }

    private fun onSdkInitialized(
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        network: XMediatorPrebidMobileMediationNetwork,
        logTag: String,
        status: InitializationStatus,
    ) {
        XMediatorLogger.info(Category.prebidMobile) { "$logTag init status: $status" }
        // The status is only logged, so a failed status still produces success(Unit).
        safeContinuation.resume(success(Unit))
        network.initialized.set(true)
    }
}
