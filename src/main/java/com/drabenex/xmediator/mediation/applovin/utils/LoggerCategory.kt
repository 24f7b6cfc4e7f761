package com.drabenex.xmediator.mediation.applovin.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-APPLOVIN")
val Category.Companion.appLovin: Category
    get() = logCategory
