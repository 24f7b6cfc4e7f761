/*
 * Exposes the "NW-TAPPX" log category as Category.tappx, built once.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-TAPPX")

val Category.Companion.tappx: Category
    get() = logCategory
