package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-CHARTBOOST")

fun Category.Companion.getChartboost(): Category = logCategory
