/*
 * Exposes one shared NW-FAIRBID log category as Category.fairBid for this adapter.
 */
package com.drabenex.xmediator.mediation.fairbid.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-FAIRBID")

@Suppress("FunctionName", "UNUSED_PARAMETER")
val Category.Companion.fairBid: Category get() = logCategory
