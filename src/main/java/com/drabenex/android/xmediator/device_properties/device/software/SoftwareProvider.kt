/*
 * Collects OS version, user agent and locale properties into a string map keyed through
 * key(Key...). initialize stores the application and reads the default WebView user agent once, so
 * it must run before getInfoMap for those values to be filled. getInfoMap always includes the low
 * map, then adds medium and high entries only when the effective level reaches them. close drops
 * the application reference, after which country and language come out empty while the cached user
 * agent stays.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebSettings

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

class SoftwareProvider(private val infoLevel: InfoLevel = InfoLevel.LOW) :
    PropertyProvider {

    private var context: Application? = null
    /**
     * Stays null until initialize runs, and is then reported as an empty string.
     */
    private var userAgent: String? = null

    override fun initialize(application: Application) {
        this.context = application
        retrieveData()
    }

    private fun retrieveData() {
        // If reading the user agent throws, the value becomes an empty string instead of the
        // exception escaping initialize.
        this.userAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            ""
        }
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, String> {
        // UNSET falls back to the constructor level: built with HIGH, getInfoMap(UNSET) uses HIGH,
        // while getInfoMap(LOW) uses LOW whatever the constructor level.
        val currentLevel =
            if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel

        // Map plus merges from left to right, and a later entry replaces an earlier one with an
        // equal key.
        return getLowSoftwareInfo() + getMediumSoftwareInfo(currentLevel) + getHighSoftwareInfo(currentLevel)
    }

    override fun close() {
        context = null
    }

    private fun getLowSoftwareInfo(): Map<String, String> =
        mapOf(
            key(Key.SOFTWARE_OS_VERSION) to Build.VERSION.SDK_INT.toString(),
            key(Key.SOFTWARE_OS_VERSION_RELEASE) to Build.VERSION.RELEASE.toString(),
            key(Key.SOFTWARE_USER_AGENT) to (userAgent ?: ""),
            key(Key.SOFTWARE_COUNTRY) to getLocaleCountry(context?.resources?.configuration),
            key(Key.SOFTWARE_LANGUAGE) to getLocaleLanguage(context?.resources?.configuration)
        )

    private fun getLocaleCountry(config: Configuration?): String {
        // Below API 24 only the single deprecated locale exists. From API 24 on, the first entry
        // of the locale list is used.
        val country = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            config?.locale?.country
        } else {
            config?.locales?.get(0)?.country
        }
        return country ?: ""
    }

    private fun getLocaleLanguage(config: Configuration?): String {
        val language = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            config?.locale?.language
        } else {
            config?.locales?.get(0)?.language
        }
        return language ?: ""
    }

    private fun getMediumSoftwareInfo(currentLevel: InfoLevel): Map<String, String> {
        val infoMap = mutableMapOf<String, String>()
        // Relies on the declaration order UNSET, LOW, MEDIUM, HIGH, so MEDIUM and HIGH pass. A
        // provider built with UNSET and queried with UNSET gets only low info.
        if (currentLevel.ordinal >= InfoLevel.MEDIUM.ordinal) {
            // SECURITY_PATCH exists only from API 23, so older devices omit the key entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                infoMap[key(Key.SOFTWARE_OS_VERSION_SECURITY_PATCH)] =
                    Build.VERSION.SECURITY_PATCH.toString()
            }
            infoMap[key(Key.SOFTWARE_OS_VERSION_INCREMENTAL)] =
                Build.VERSION.INCREMENTAL.toString()
        }
        // Returns a read-only copy, so callers cannot change the builder map.
        return infoMap.toMap()
    }

    private fun getHighSoftwareInfo(currentLevel: InfoLevel): Map<String, String> {
        val infoMap = mutableMapOf<String, String>()
        if (currentLevel.ordinal >= InfoLevel.HIGH.ordinal) {
            // PREVIEW_SDK_INT exists only from API 23, and both keys are skipped below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                infoMap[key(Key.SOFTWARE_OS_VERSION_CODENAME)] = Build.VERSION.CODENAME.toString()
                infoMap[key(Key.SOFTWARE_OS_VERSION_PREVIEW_SDK_INT)] =
                    Build.VERSION.PREVIEW_SDK_INT.toString()
            }
        }
        return infoMap.toMap()
    }
}
