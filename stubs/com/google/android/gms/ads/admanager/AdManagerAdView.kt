// Stand-in for com.google.android.gms.ads.admanager.AdManagerAdView (Google Mobile Ads v20+), which no registry
// serves. See BaseAdView; of several sizes it shows the first.
package com.google.android.gms.ads.admanager

import android.content.Context
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.BaseAdView

class AdManagerAdView(context: Context) : BaseAdView(context) {
    /**
     * With no sizes this stub leaves the size null, while the real view throws
     * IllegalArgumentException.
     */
    fun setAdSizes(vararg adSizes: AdSize) {
        size = adSizes.firstOrNull()
    }
}
