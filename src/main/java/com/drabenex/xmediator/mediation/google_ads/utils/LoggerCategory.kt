/*
 * Two shared log categories for Google code, a plain one and a C2S one, each created once.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val googleCategory = Category("NW-GOOGLE")

private val googleC2SCategory = Category("NW-GOOGLE-C2S")

val Category.Companion.google: Category get() = googleCategory

val Category.Companion.googleC2S: Category get() = googleC2SCategory
