// Stand-in for com.google.android.gms.ads.admanager.AdManagerAdRequest (Google Mobile Ads v20+), which no registry
// serves: an AdRequest that also carries custom targeting.
package com.google.android.gms.ads.admanager

import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest private constructor(builder: Builder) : AdRequest(builder) {
    internal val customTargeting: Map<String, String> = builder.customTargeting.toMap()

    class Builder : AdRequest.Builder() {
        internal val customTargeting = mutableMapOf<String, String>()

        fun addCustomTargeting(key: String, value: String): Builder = apply { customTargeting[key] = value }

        override fun build(): AdManagerAdRequest = AdManagerAdRequest(this)
    }
}
