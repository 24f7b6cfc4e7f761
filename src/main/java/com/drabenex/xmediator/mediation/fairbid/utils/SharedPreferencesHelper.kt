package com.drabenex.xmediator.mediation.fairbid.utils

import android.annotation.SuppressLint
import android.content.Context
import com.fyber.FairBid

/**
 * Marks the FairBid test suite as already displayed for the bundled SDK version.
 */
@SuppressLint("ApplySharedPref")
internal object SharedPreferencesHelper {

    /**
     * Despite the name, this marks the suite as shown; commit() writes synchronously.
     */
    fun clearFairbidTestSuite(context: Context) {
        context.getSharedPreferences("testsuite_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("was_displayed", true)
            .putString("last_fairbid_version", FairBid.SDK_VERSION)
            .commit()
    }
}
