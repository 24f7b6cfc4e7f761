package com.drabenex.xmediator.mediation.tappx.utils

import android.content.Context
import android.content.SharedPreferences

private const val TAPPX_PRIVACY_PREFERENCES = "tappx_privacy"

/** The SharedPreferences the Tappx SDK reads the user's privacy choices from. */
class SharedPreferencesProvider(private val context: Context) {
    fun get(): SharedPreferences = context.getSharedPreferences(TAPPX_PRIVACY_PREFERENCES, Context.MODE_PRIVATE)
}
