/*
 * Logging category for banner calls, built anew on each read.
 */
@file:JvmName("BannerAdsKt")

package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.bannerAds: Category
    get() = Category("SI-BANNER")
