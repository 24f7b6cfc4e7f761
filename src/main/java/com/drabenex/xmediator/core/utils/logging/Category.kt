/*
 * Wraps the marker string that names a log category, and toString yields the bare marker. The
 * companion holds the shared categories, and only default is public.
 */
package com.drabenex.xmediator.core.utils.logging

@JvmInline
value class Category(val marker: String) {

    override fun toString(): String = marker

    companion object {
        val default: Category = Category("DEFAULT")
        internal val prebid: Category = Category("PREBID")
        internal val banner: Category = Category("BANNER")
        internal val interstitial: Category = Category("INTERSTITIAL")
        internal val rewarded: Category = Category("REWARDED")
    }
}
