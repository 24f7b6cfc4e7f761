// Stand-in for Mintegral's SDK entry point (com.mbridge.msdk), which no registry serves: the members
// mediation/mintegral calls. init() completes on the main Looper for a usable app id and key (neither blank) and
// fails otherwise; the consent and do-not-track status decide whether the ads loaded afterwards are personalised.
package com.mbridge.msdk

import android.content.Context
import standin.ads.onMain

object MBridgeSDK {
    interface InitListener {
        fun onInitSuccess()
        fun onInitFail(error: String)
    }

    var isInitialized = false
        private set

    private var consent = true
    private var doNotTrack = false

    internal val personalised: Boolean
        get() = consent && !doNotTrack

    fun init(context: Context, appId: String, appKey: String, listener: InitListener) = onMain {
        isInitialized = appId.isNotBlank() && appKey.isNotBlank()
        if (isInitialized) listener.onInitSuccess() else listener.onInitFail("INVALID_APP_ID_OR_KEY")
    }

    fun setConsentStatus(context: Context, consent: Boolean) {
        this.consent = consent
    }

    fun setDoNotTrackStatus(doNotTrack: Boolean) {
        this.doNotTrack = doNotTrack
    }
}
