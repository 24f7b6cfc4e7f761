/*
 * Defines one shared REPORT logging category, exposed as an extension property on Category's
 * companion.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain

import com.drabenex.xmediator.core.utils.logging.Category

private val reportLogCategory = Category("REPORT")

internal val Category.Companion.Report: Category
    get() = reportLogCategory
