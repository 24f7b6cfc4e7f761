/*
 * Per-placement cache contract: save an ad, get it or null, remove it.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

interface GoogleAdsCache<T> {
    fun save(placement: String, ad: T): Unit

    fun get(placement: String): T?

    fun remove(placement: String): Boolean
}
