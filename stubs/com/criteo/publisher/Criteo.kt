// Stand-in for the Criteo Publisher SDK (com.criteo.publisher), which no registry serves: the members
// mediation/criteo calls. Builder.init() gives a Criteo for a usable publisher id (not blank) and throws
// CriteoInitException for a blank one; getInstance() gives the last one initialized.
// loadBid answers on the main Looper with a Bid whose price (CPM) is the number formed by the ad unit id's trailing
// digits, in cents (e.g. ad unit "...-150" bids 1.50), and with no bid (null) when the id has no trailing digits.
// enrichAdObjectWithBid writes the bid's display URL (a stand-in scheme, nothing is served) as "crt_displayUrl".
package com.criteo.publisher

import android.app.Application
import com.criteo.publisher.model.AdUnit
import java.util.UUID
import standin.ads.onMain

class CriteoInitException(message: String) : Exception(message)

class Bid internal constructor(val price: Double, internal val displayUrl: String)

fun interface BidResponseListener {
    fun onResponse(bid: Bid?)
}

class Criteo private constructor(internal val publisherId: String, internal val adUnits: List<AdUnit>) {
    private var childDirected: Boolean? = null
    private var usPrivacyOptOut: Boolean? = null

    fun setTagForChildDirectedTreatment(childDirected: Boolean) {
        this.childDirected = childDirected
    }

    fun setUsPrivacyOptOut(optOut: Boolean) {
        usPrivacyOptOut = optOut
    }

    fun loadBid(adUnit: AdUnit, bidResponseListener: BidResponseListener) = onMain {
        val cents = adUnit.adUnitId.takeLastWhile { it.isDigit() }.takeLast(9).toLongOrNull()
        bidResponseListener.onResponse(
            cents?.let { Bid(it / 100.0, "criteo-standin://display/${adUnit.adUnitId}/${UUID.randomUUID()}") }
        )
    }

    fun enrichAdObjectWithBid(adObject: MutableMap<String, String>, bid: Bid) {
        adObject["crt_displayUrl"] = bid.displayUrl
    }

    companion object {
        @Volatile
        private var instance: Criteo? = null

        /** Throws IllegalStateException when no Criteo was initialized. */
        fun getInstance(): Criteo = instance ?: throw IllegalStateException("Criteo was not initialized")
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
            return Criteo(criteoPublisherId, adUnits).also {
                it.usPrivacyOptOut = usPrivacyOptOut
                instance = it
            }
        }
    }
}
