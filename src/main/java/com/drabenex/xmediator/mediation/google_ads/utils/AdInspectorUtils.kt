package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.MobileAds

/**
 * Opens Google's Ad Inspector; [onClosed] runs when it closes. Called by reflection from the Debugging Suite.
 */
fun openAdInspector(context: Context, onClosed: Runnable) {
    MobileAds.openAdInspector(context) { error ->
        error?.let { XMediatorLogger.warning(Category.google) { "Ad Inspector closed with error ${it.code}: ${it.message}" } }
        onClosed.run()
    }
}
