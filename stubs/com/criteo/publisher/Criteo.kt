// Stand-in for the Criteo Publisher SDK (com.criteo.publisher), which no registry serves: the members
// mediation/criteo calls. Builder.init() gives a Criteo for a usable publisher id (not blank) and throws
// CriteoInitException for a blank one.
package com.criteo.publisher

import android.app.Application
import com.criteo.publisher.model.AdUnit

class CriteoInitException(message: String) : Exception(message)

class Criteo private constructor(internal val publisherId: String, internal val adUnits: List<AdUnit>) {
    private var childDirected: Boolean? = null

    fun setTagForChildDirectedTreatment(childDirected: Boolean) {
        this.childDirected = childDirected
    }

    class Builder(private val application: Application, private val criteoPublisherId: String) {
        private var adUnits = emptyList<AdUnit>()
        private var debugLogs = false
        private var usPrivacyOptOut: Boolean? = null

        fun adUnits(adUnits: List<AdUnit>) = apply { this.adUnits = adUnits }

        fun debugLogsEnabled(enabled: Boolean) = apply { debugLogs = enabled }

        fun usPrivacyOptOut(optOut: Boolean) = apply { usPrivacyOptOut = optOut }

        fun init(): Criteo {
            if (criteoPublisherId.isBlank()) throw CriteoInitException("Criteo publisher id is blank")
            return Criteo(criteoPublisherId, adUnits)
        }
    }
}
