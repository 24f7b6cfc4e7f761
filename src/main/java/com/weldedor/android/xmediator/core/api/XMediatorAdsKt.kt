/*
 * Supplies the logging category XMediatorAds uses when logging startup and setting calls.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.xMediatorAdsInit get() = Category("SI-INIT")
