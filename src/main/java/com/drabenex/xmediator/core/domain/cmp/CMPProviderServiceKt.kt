/*
 * Defines the CMP-SERVICE log category, which the service code reaches as Category.cmpService.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("CMP-SERVICE")

internal val Category.Companion.cmpService: Category
    get() = logCategory
