// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google Mobile Ads v20+), which no registry serves.
// The code only passes it on, so it carries nothing.
package com.google.android.gms.ads.rewarded

/**
 * The real RewardItem gives an amount and a type; this one has neither.
 */
class RewardItem internal constructor()
