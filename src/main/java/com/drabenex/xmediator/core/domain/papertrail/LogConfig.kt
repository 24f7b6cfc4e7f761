package com.drabenex.xmediator.core.domain.papertrail

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * What the remote logger sends: logs from [minimumLevel] up, of [categories] (`ANY` for all).
 */
data class LogConfig(
    val minimumLevel: Level,
    val categories: Set<Category>,
    val id: String,
    val appKey: String,
    val deviceCountry: String,
)
