/*
 * Exposes one shared "NW-ADVIEW" logging category as Category.adView.
 */
package com.drabenex.xmediator.mediation.adview.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-ADVIEW")
val Category.Companion.adView: Category
    get() = logCategory
