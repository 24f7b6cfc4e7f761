/*
 * Reports the current WebView package name and version while the trackWebViewProperties toggle is
 * on. initialize stores the application, and getInfoMap looks the package up again on every call
 * with no caching. After close, getInfoMap returns an empty map. The infoLevel argument is
 * ignored.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application

import androidx.webkit.WebViewCompat

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Retrieves WebView information directly from [WebViewCompat]. */
class WebViewProvider : PropertyProvider {

    private var application: Application? = null

    override fun initialize(application: Application) {
        this.application = application
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        // The toggle is read on each call, so a change takes effect at the next call.
        if (!XMediatorToggles.trackWebViewProperties) return emptyMap()
        val app = application ?: return emptyMap()
        return retrieveWebViewInfo(app)
    }

    private fun retrieveWebViewInfo(app: Application): Map<String, String> {
        return try {
            val pkg = WebViewCompat.getCurrentWebViewPackage(app)
            // A null package gives "unknown" for both values rather than an empty map.
            mapOf(
                key(Key.WEB_VIEW_PACKAGE_NAME) to (pkg?.packageName ?: "unknown"),
                key(Key.WEB_VIEW_PACKAGE_VERSION) to (pkg?.versionName ?: "unknown"),
            )
        } catch (e: Exception) {
            // On an exception the warning is logged and no keys are returned at all, unlike the
            // null-package case.
            XMediatorLogger.warning(Category.default) { "Error retrieving webview info: ${e.message}" }
            emptyMap()
        }
    }

    override fun close() {
        application = null
    }
}
