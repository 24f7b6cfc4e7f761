/*
 * Persists remote logging toggles in a private SharedPreferences file and turns them back into a
 * logging configuration. When saving, the toggle strings are split by prefix into a level set and
 * a category set, and the prefixes are removed. logConfig later reads both sets, reduces the
 * levels to a single minimum and normalizes the category names. It then adds a user id, the app
 * key and the device country. Logging counts as enabled only while both keys exist; save writes
 * them together and clear removes them together.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.drabenex.xmediator.core.domain.logger.LoggerRepository
import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.util.Locale
import java.util.UUID

private const val CategoryPrefix = "remote_category_"

private const val LevelPrefix = "remote_level_"

internal class SharedPreferencesLoggerRepository(
    private val context: Context,
    private val userId: String? = null,
    private val appKey: String = ""
) : LoggerRepository {
    private val sharedPreferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        PREFERENCES_NAME, Context.MODE_PRIVATE
    )

    override val isLoggingEnabled: Boolean
        get() =
            sharedPreferences.contains(LEVEL_KEY) && sharedPreferences.contains(
                CATEGORY_KEY
            )

    override val logConfig: LogConfig
        get() {
            val level = readLevel()
            val category = readCategories()
            // When no user id is given, each read of logConfig generates a new random UUID, so the
            // id differs between calls.
            val id = userId ?: UUID.randomUUID().toString()
            return LogConfig(
                minimumLevel = level,
                categories = category,
                id = id,
                appKey = appKey,
                deviceCountry = context.applicationContext.getDeviceCountry()
            )
        }

    /**
     * Each call replaces both stored sets, and toggles matching neither prefix are dropped. A set
     * with no matches is still written as an empty set, and that alone makes isLoggingEnabled
     * true.
     */
    override fun save(toggles: Set<String>) {
        sharedPreferences.edit()
            .putStringSet(
                LEVEL_KEY,
                toggles.filterAndRemovePrefix(prefix = LevelPrefix)
            )
            .putStringSet(
                CATEGORY_KEY,
                toggles.filterAndRemovePrefix(prefix = CategoryPrefix)
            )
            .apply()
    }

    override fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    /**
     * Example: with prefix remote_level_, the set {remote_level_debug, remote_category_ads}
     * becomes {debug}.
     */
    private fun Set<String>.filterAndRemovePrefix(prefix: String) = this
        .filter { it.startsWith(prefix) }
        .map { it.removePrefix(prefix) }
        .toSet()

    /**
     * Unrecognized names map to ERROR, and the entry with the smallest verbosity is chosen. A
     * missing or empty set also yields ERROR.
     */
    private fun readLevel() =
        sharedPreferences.getStringSet(LEVEL_KEY, emptySet())?.map { level ->
            when (level) {
                "debug" -> Level.DEBUG
                "info" -> Level.INFO
                "warn" -> Level.WARN
                "error" -> Level.ERROR
                else -> Level.ERROR
            }
        }?.minByOrNull { it.verbosity }
            ?: Level.ERROR

    /**
     * Example: network_ads becomes Category("NETWORK-ADS"). Uppercasing with Locale.ENGLISH keeps
     * the result independent of the device language. A missing or empty set falls back to the
     * single category ANY.
     */
    private fun readCategories() =
        sharedPreferences.getStringSet(CATEGORY_KEY, emptySet())
            ?.map { it.replace("_", "-") }
            ?.map { it.uppercase(Locale.ENGLISH) }
            ?.map { Category(it) }?.toSet()
            .takeIf { !it.isNullOrEmpty() }
            ?: setOf(Category("ANY"))

    @SuppressWarnings("DEPRECATION")
    private fun Context.getDeviceCountry(): String {
        // Below Android N, the single deprecated locale is read; from N on, the first entry of the
        // locale list is used. A missing configuration or locale gives an empty country.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            resources.configuration?.locale?.country
        } else {
            resources.configuration?.locales?.get(0)?.country
        } ?: ""
    }

    private companion object {
        const val PREFERENCES_NAME = "com.drabenex.xmediator.unity.logging"
        const val LEVEL_KEY = "levels"
        const val CATEGORY_KEY = "categories"
    }
}
