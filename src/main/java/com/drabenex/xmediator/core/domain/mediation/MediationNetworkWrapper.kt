package com.drabenex.xmediator.core.domain.mediation

private const val XIFA_KEY = "xifa"
