// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads v20+), which no registry serves.
// Width and height are in dp.
package com.google.android.gms.ads

class AdSize private constructor(internal val width: Int, internal val height: Int) {
    override fun toString(): String = "${width}x$height"

    companion object {
        val BANNER = AdSize(320, 50)
        val LEADERBOARD = AdSize(728, 90)
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
