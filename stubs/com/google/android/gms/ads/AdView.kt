// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads v20+), which no registry serves. See BaseAdView.
package com.google.android.gms.ads

import android.content.Context

class AdView(context: Context) : BaseAdView(context) {
    val adSize: AdSize?
        get() = size

    /**
     * The real AdView throws IllegalStateException when a size is set twice; this stub overwrites
     * it.
     */
    fun setAdSize(adSize: AdSize) {
        size = adSize
    }
}
