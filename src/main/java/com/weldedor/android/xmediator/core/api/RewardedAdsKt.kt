/*
 * Supplies the logging category under which RewardedAds writes every log message.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.rewardedAds get() = Category("SI-REWARDED")
