/*
 * Maps a price slot number to a dollar CPM for banner, interstitial and video. Each format's
 * buckets add a fixed step per slot to the price where the previous bucket ends, so prices rise
 * without gaps; unmatched slots give null.
 */
package com.drabenex.xmediator.mediation.aps.conversion

import java.math.BigDecimal
import java.math.BigDecimal.valueOf

private val oneHundred = valueOf(100)
private val fiveCents = BigDecimal("0.05")
private val tenCents = BigDecimal("0.10")
private val twentyFiveCents = BigDecimal("0.25")
private val fiftyCents = BigDecimal("0.50")
private val oneDollar = BigDecimal("1.00")
private val threeDollars by lazy { valueOf(3).setCpmScale() }
private val fiveDollars by lazy { valueOf(5).setCpmScale() }
private val eightDollars by lazy { valueOf(8).setCpmScale() }
private val tenDollars by lazy { valueOf(10).setCpmScale() }
private val twentyDollars by lazy { valueOf(20).setCpmScale() }
private val thirtyDollars by lazy { valueOf(30).setCpmScale() }
private val thirtyFiveDollars by lazy { valueOf(35).setCpmScale() }

/**
 * Slots 1–300 give slot/100 dollars (150 → 1.50); then 5-cent steps reach 8.00 at 400, 50-cent
 * steps 20.00 at 424, and dollar steps 35.00 at 439.
 */
internal fun Long.bannerSlotToCpm(): BigDecimal? {
    return when (this) {
        in 1..300 -> valueOf(this).setCpmScale().let { it.divide(oneHundred, it.scale()) }
        in 301..400 -> threeDollars.add(fiveCents.buildIncrement(offset = 300, slot = this))
        in 401..424 -> eightDollars.add(fiftyCents.buildIncrement(offset = 400, slot = this))
        in 425..439 -> twentyDollars.add(oneDollar.buildIncrement(offset = 424, slot = this))
        else -> null
    }
}

/**
 * Five-cent steps give 5.00 at slot 100, then 10 cents reach 10.00 at 150, 25 cents 20.00 at 190,
 * 50 cents 35.00 at 220, and one dollar 60.00 at 245.
 */
internal fun Long.interstitialSlotToCpm(): BigDecimal? {
    return when (this) {
        in 1..100 -> fiveCents.add(fiveCents.buildIncrement(offset = 1, slot = this))
        in 101..150 -> fiveDollars.add(tenCents.buildIncrement(offset = 100, slot = this))
        in 151..190 -> tenDollars.add(twentyFiveCents.buildIncrement(offset = 150, slot = this))
        in 191..220 -> twentyDollars.add(fiftyCents.buildIncrement(offset = 190, slot = this))
        in 221..245 -> thirtyFiveDollars.add(oneDollar.buildIncrement(offset = 220, slot = this))
        else -> null
    }
}

/**
 * Quarter steps reach 20.00 at slot 80, 50-cent steps 30.00 at 100, and dollar steps 60.00 at 130;
 * slot 90 gives 20.00 + 0.50 × 10 = 25.00.
 */
internal fun Long.videoSlotToCpm(): BigDecimal? {
    return when (this) {
        in 1..80 -> twentyFiveCents.add(twentyFiveCents.buildIncrement(offset = 1, slot = this))
        in 81..100 -> twentyDollars.add(fiftyCents.buildIncrement(offset = 80, slot = this))
        in 101..130 -> thirtyDollars.add(oneDollar.buildIncrement(offset = 100, slot = this))
        else -> null
    }
}

// Step amount times the number of slots past the start of the bucket
private fun BigDecimal.buildIncrement(offset: Int, slot: Long): BigDecimal {
    return multiply(valueOf(slot - offset.toLong()))
}
