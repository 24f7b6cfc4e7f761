package com.drabenex.xmediator.core.domain.buffer

private const val INITIAL_RETRY_EXPONENT = 0
