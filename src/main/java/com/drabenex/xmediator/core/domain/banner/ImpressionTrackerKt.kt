package com.drabenex.xmediator.core.domain.banner
