/*
 * Adds Category.init, returning one shared INIT category created once rather than per access.
 */
package com.drabenex.xmediator.core.domain.initialization.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val initCategory = Category("INIT")

internal val Category.Companion.init: Category
    get() = initCategory
