package com.drabenex.xmediator.core.infrastructure.repositories
