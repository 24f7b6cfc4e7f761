/*
 * Checks PreloadedAds' per-zone use lock and ad queue. setInUse succeeds once and then refuses
 * until setNotInUse releases the zone. An ad queued for a zone is handed to the next user that
 * takes the zone, and only once.
 */
package com.drabenex.xmediator.mediation.applovin.utils

import com.applovin.sdk.AppLovinAd
import java.lang.reflect.Proxy
import org.junit.Assert.assertSame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PreloadedAdsTest {

    private val preloadedAds = PreloadedAds()

    @Test
    fun `a zone in use refuses another user until it is released`() {
        assertTrue(preloadedAds.setInUse("zone"))
        assertFalse(preloadedAds.setInUse("zone"))

        preloadedAds.setNotInUse("zone")

        assertTrue(preloadedAds.setInUse("zone"))
    }

    @Test
    fun `an ad queued for a zone is handed to its next user once`() {
        // A dynamic proxy whose methods all return null acts as the AppLovinAd, since only its
        // identity is checked.
        val ad = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppLovinAd::class.java)) { _, _, _ -> null } as AppLovinAd
        preloadedAds.setInUse("zone")
        preloadedAds.enqueueAd("zone", ad)
        preloadedAds.setNotInUse("zone")

        preloadedAds.setInUse("zone")

        assertTrue(preloadedAds.hasAd("zone"))
        // The same instance comes back. Dequeuing removes it, so the zone then has no ad.
        assertSame(ad, preloadedAds.dequeueAd("zone"))
        assertFalse(preloadedAds.hasAd("zone"))
    }
}
