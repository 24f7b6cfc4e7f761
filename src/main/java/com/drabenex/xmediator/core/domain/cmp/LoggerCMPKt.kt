/*
 * Defines the CMP-AUTOMATION log category, reachable as Category.cmpAutomation through a companion
 * extension.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("CMP-AUTOMATION")

internal val Category.Companion.cmpAutomation: Category
    get() = logCategory
