/*
 * Exposes one shared WATERFALL log category as an extension on Category's companion.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("WATERFALL")

val Category.Companion.waterfall: Category
    get() = logCategory
