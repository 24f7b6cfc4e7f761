/*
 * Exposes one shared log category for HyprMX as Category.hyprmx.
 */
package com.drabenex.xmediator.mediation.hyprmx.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-HYPRMX")

val Category.Companion.hyprmx: Category
    get() = logCategory
