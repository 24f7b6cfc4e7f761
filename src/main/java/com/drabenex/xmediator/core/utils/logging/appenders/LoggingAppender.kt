package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata

interface LoggingAppender {
    fun sendLog(category: Category, level: Level, message: () -> String)

    fun setMetadata(metadata: Metadata) {}
}
