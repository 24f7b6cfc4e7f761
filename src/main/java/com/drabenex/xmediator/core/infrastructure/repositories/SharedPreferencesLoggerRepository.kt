package com.drabenex.xmediator.core.infrastructure.repositories

import android.content.Context
import android.content.SharedPreferences

private const val CategoryPrefix = "remote_category_"

private const val LevelPrefix = "remote_level_"

class SharedPreferencesLoggerRepository(context: Context) : LoggerRepository {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "com.drabenex.xmediator.unity.logging", Context.MODE_PRIVATE
    )

    override fun save(toggles: Set<String>) {
        sharedPreferences.edit()
            .putStringSet(
                "levels",
                toggles.filterAndRemovePrefix(prefix = LevelPrefix)
            )
            .putStringSet(
                "categories",
                toggles.filterAndRemovePrefix(prefix = CategoryPrefix)
            )
            .apply()
    }

    override fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    private fun Set<String>.filterAndRemovePrefix(prefix: String) = this
        .filter { it.startsWith(prefix) }
        .map { it.removePrefix(prefix) }
        .toSet()
}
