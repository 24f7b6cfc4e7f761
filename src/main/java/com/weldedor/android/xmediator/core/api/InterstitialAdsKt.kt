/*
 * Logging category for interstitial calls, created anew on every property read.
 */
@file:JvmName("InterstitialAdsKt")

package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.interstitialAds: Category
    get() = Category("SI-INTERSTITIAL")
