/*
 * Adds identification headers to each outgoing request before passing it down the OkHttp chain.
 * The org and app ids come from splitting the app key. The waterfall pacing toggle picks the
 * header set on every call. With the toggle on, user id, xifa and country are cached in companion
 * fields shared by every instance, while the session id is read fresh for each request. The
 * lookups run inside runBlocking, so they block whichever thread OkHttp calls the interceptor on.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesServiceDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

internal class HeaderInterceptor(
    private val appKey: String,
    private val xIfaProvider: XIfaProvider,
    private val userPropertiesService: UserPropertiesServiceDefault,
    private val deviceProvider: DeviceProvider,
    private val sessionParamsRepository: SessionParamsRepository = SessionParamsRepositoryDefault,
) : Interceptor {

    /**
     * Shared across all HeaderInterceptor instances, so the first instance to fill a value
     * supplies it to the others, even ones built with different providers.
     */
    companion object {
        private var userId = ""
        private var xifa = ""
        private var country = ""
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val (org, app) = getOrgAppHeaders(appKey)
        // The toggle is read per request, so flipping it changes the header set on the next call
        // without rebuilding the client.
        val newRequest = if (XMediatorToggles.isWaterfallPacingEnabled) {
            getStaticProperties()
            chain.request().newBuilder()
                .header(HEADER_X3M_APP_ID, app)
                .header(HEADER_X3M_ORG_ID, org)
                .header(HEADER_X3M_PLATFORM, "android")
                .header(HEADER_X3M_ORIGIN, "xmed-1.43.0")
                .header(HEADER_X3M_XIFA, xifa)
                .header(HEADER_X3M_USER_ID, userId)
                .header(HEADER_X3M_COUNTRY_ISO, country)
                .header(HEADER_X3M_SESSION_ID, sessionParamsRepository.getSessionId())
                .build()
        } else {
            chain.request().newBuilder()
                .header(HEADER_ETER_APP_ID, app)
                .header(HEADER_ETER_ORG_ID, org)
                .header(HEADER_CLIENT_SDK_VERSION, "xmed-1.43.0")
                .header(HEADER_PLATFORM, "android")
                .build()
        }

        return chain.proceed(newRequest)
    }

    // Fills the shared header values once; empty values are fetched again on the next call.
    private fun getStaticProperties() = runBlocking {
        // ifEmpty { null } turns a cached empty string into null so the elvis falls through to the
        // service; a null userId from the service is stored as empty and looked up again.
        userId = userId.ifEmpty { null } ?: userPropertiesService.getAllProperties().userId ?: ""
        xifa = xifa.ifEmpty { null } ?: xIfaProvider.provide() ?: ""
        // Country has no empty fallback; whatever the device provider returns is stored as is.
        country = country.ifEmpty { null } ?: deviceProvider.get().country
    }

    /**
     * Every "-android" is removed, then the key is split at its first dash: "abc-def-ghi-android"
     * gives org "abc" and app "def-ghi". A key with no dash yields the whole key for both org and
     * app.
     */
    private fun getOrgAppHeaders(appKey: String): Pair<String, String> {
        val parts = appKey.replace("-android", "").split("-", limit = 2)
        return parts.first() to parts.last()
    }
}
