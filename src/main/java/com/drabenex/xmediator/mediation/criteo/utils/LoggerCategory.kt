/*
 * Defines the NW-CRITEO logging category and exposes it as an extension property on Category's
 * companion.
 */
package com.drabenex.xmediator.mediation.criteo.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-CRITEO")

@Suppress("UNUSED")
val Category.Companion.criteo: Category
    get() = logCategory
