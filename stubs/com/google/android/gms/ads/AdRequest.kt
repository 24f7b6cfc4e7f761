// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads v20+), which no registry serves.
// The ad string (setAdString) is what the stand-in loads: see AdLoading.kt for how its price is read.
package com.google.android.gms.ads

import android.os.Bundle

open class AdRequest internal constructor(builder: Builder) {
    internal val adString: String? = builder.adString
    internal val requestAgent: String? = builder.requestAgent
    internal val networkExtras: Map<Class<*>, Bundle> = builder.networkExtras.toMap()

    open class Builder {
        internal var adString: String? = null
        internal var requestAgent: String? = null
        internal val networkExtras = mutableMapOf<Class<*>, Bundle>()

        fun setRequestAgent(requestAgent: String): Builder = apply { this.requestAgent = requestAgent }

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder =
            apply { this.networkExtras[adapterClass] = networkExtras }

        fun setAdString(adString: String): Builder = apply { this.adString = adString }

        open fun build(): AdRequest = AdRequest(this)
    }
}
