// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus, AdapterStatus and
// OnInitializationCompleteListener (Google Mobile Ads v20+), which no registry serves. MobileAds builds them.
package com.google.android.gms.ads.initialization

class InitializationStatus internal constructor(val adapterStatusMap: Map<String, AdapterStatus>)

/**
 * The real AdapterStatus also gives a description and latency; this one holds only the state.
 */
class AdapterStatus internal constructor(val initializationState: State) {
    enum class State { NOT_READY, READY }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
