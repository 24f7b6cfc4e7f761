/*
 * Exposes one shared log category for Helium as Category.helium.
 */
package com.drabenex.xmediator.mediation.helium.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-HELIUM")

val Category.Companion.helium: Category
    get() = logCategory
