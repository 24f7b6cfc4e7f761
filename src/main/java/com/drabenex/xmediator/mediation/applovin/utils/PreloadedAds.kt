/*
 * Keeps a FIFO queue of preloaded AppLovin ads and an in-use flag for each zone id. Every method
 * is synchronized on the instance. Only setInUse creates a zone's entry, so the other methods
 * throw NullPointerException for a zone that has never gone through setInUse.
 */
package com.drabenex.xmediator.mediation.applovin.utils

import com.applovin.sdk.AppLovinAd

import java.util.HashMap
import java.util.LinkedList

internal class PreloadedAds {
    private val preloadedAds = HashMap<String, PreloadedAd>()

    @Synchronized
    fun enqueueAd(zoneId: String, appLovinAd: AppLovinAd) {
        preloadedAds[zoneId]!!.queue.offer(appLovinAd)
    }


    @Synchronized
    fun dequeueAd(zoneId: String): AppLovinAd? {
        return preloadedAds[zoneId]!!.queue.poll()
    }

    @Synchronized
    fun hasAd(zoneId: String): Boolean {
        return !preloadedAds[zoneId]!!.queue.isEmpty()
    }

    @Synchronized
    fun setInUse(zoneId: String): Boolean {
        // A zone seen for the first time gets a free entry with an empty queue. Later calls reuse
        // the stored entry, so its queue and flag persist.
        val preloadedAd = preloadedAds.getOrElse(zoneId) { PreloadedAd(inUse = false, queue = LinkedList()) }
        preloadedAds[zoneId] = preloadedAd
        // Returns true only to the caller that changes the flag from false to true. Further calls
        // get false until setNotInUse clears it.
        if (!preloadedAd.inUse) {
            preloadedAd.inUse = true
            return true
        }
        return false
    }

    @Synchronized
    fun setNotInUse(zoneId: String) {
        preloadedAds[zoneId]!!.inUse = false
    }

}
