package com.drabenex.xmediator.example

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.api.XMediatorAds

/** The example app: starts the SDK through XMediatorAds and prints what comes back. */
class ExampleActivity : Activity() {

    var finished = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XMediatorAds.startWith(this, APP_KEY, InitSettings(verbose = true)) { initResult ->
            say("init: $initResult")
            finished = true
        }
    }

    companion object {
        const val APP_KEY = "example-app"

        fun say(message: String) = println("[example] $message")
    }
}
