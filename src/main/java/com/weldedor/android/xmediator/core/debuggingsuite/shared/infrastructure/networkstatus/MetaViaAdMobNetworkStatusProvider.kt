/*
 * Reports whether one adapter class is bundled in the app and, if so, two versions read from two
 * separate BuildConfig classes. provideFor runs on the IO dispatcher and ignores the partner list.
 * Only the injected flag decides whether one status or an empty list comes back. Each version
 * lookup falls back to "Unknown" on its own, so one can succeed while the other fails.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.withContext

internal class MetaViaAdMobNetworkStatusProvider(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val isMetaViaAdMobDebugEnabled: () -> Boolean = { XMediatorToggles.isMetaViaAdMobDebugEnabled }
) : NetworkStatusProvider {
    override suspend fun provideFor(partners: List<Partner>): List<NetworkStatus> {
        return withContext(coroutineDispatchers.IO) {
            when {
                !isMetaViaAdMobDebugEnabled() -> emptyList()
                else -> listOf(addMetaViaAdMobAdapter())
            }
        }
    }
    private fun addMetaViaAdMobAdapter(): NetworkStatus {
        return try {
            // Loads the class only to prove it exists; the versions are read only after this
            // succeeds.
            Class.forName(ADMOB_META_ADAPTER_CLASSNAME)

            // Arguments are evaluated left to right, so the SDK version is looked up, and any
            // warning logged, before the adapter version.
            NetworkStatus.Successful(
                NETWORK_LABEL,
                NETWORK_LABEL,
                getMetaSDKVersion(),
                getGoogleAdapterForMetaVersion()
            )
        } catch (e: ClassNotFoundException) {
            // An absent class gives MissingAdapter without a message. Any other error before the
            // status is built gives one with a message.
            XMediatorLogger.debug(Category.debuggingSuite) { "$NETWORK_LABEL adapter not found. Message: ${e.message}" }
            NetworkStatus.MissingAdapter(NETWORK_LABEL, NETWORK_LABEL)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "$NETWORK_LABEL adapter retrieval error. Message: ${e.message}" }
            NetworkStatus.MissingAdapter(NETWORK_LABEL, NETWORK_LABEL, "Failed to retrieve adapter info.")
        }
    }

    private fun getGoogleAdapterForMetaVersion(): String {
        return try {
            val buildConfigClass = Class.forName(ADMOB_META_BUILD_CONFIG_CLASSNAME)
            val field = buildConfigClass.getField(GOOGLE_ADAPTER_VERSION_FIELD)
            // Needs a public static String field; otherwise the lookup or the cast throws and
            // "Unknown" is returned.
            field.get(null) as String
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Failed to retrieve $NETWORK_LABEL adapter version. Message: ${e.message}" }
            "Unknown"
        }
    }

    private fun getMetaSDKVersion(): String {
        return try {
            val buildConfigClass = Class.forName(META_BUILD_CONFIG_CLASSNAME)
            val field = buildConfigClass.getField(META_ADAPTER_VERSION_FIELD)
            field.get(null) as String
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Failed to retrieve $NETWORK_LABEL SDK version. Message: ${e.message}" }
            "Unknown"
        }
    }

    // Fully qualified names passed to Class.forName, and public static field names read from the
    // BuildConfig classes.
    private companion object {
        private const val NETWORK_LABEL = "MetaViaAdMob"
        private const val ADMOB_META_ADAPTER_CLASSNAME = "com.google.ads.mediation.facebook.FacebookMediationAdapter"
        private const val ADMOB_META_BUILD_CONFIG_CLASSNAME = "com.google.ads.mediation.facebook.BuildConfig"
        private const val GOOGLE_ADAPTER_VERSION_FIELD = "ADAPTER_VERSION"
        private const val META_BUILD_CONFIG_CLASSNAME = "com.facebook.ads.BuildConfig"
        private const val META_ADAPTER_VERSION_FIELD = "VERSION_NAME"
    }
}
