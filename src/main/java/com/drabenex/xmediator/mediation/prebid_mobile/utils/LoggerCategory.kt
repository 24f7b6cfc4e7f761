/*
 * Exposes the "NW-PREBID-MOBILE" log category as Category.prebidMobile, built once.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-PREBID-MOBILE")

val Category.Companion.prebidMobile: Category
    get() = logCategory
