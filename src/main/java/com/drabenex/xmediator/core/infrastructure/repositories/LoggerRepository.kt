package com.drabenex.xmediator.core.infrastructure.repositories

internal interface LoggerRepository {
    fun clear()
    fun save(toggles: Set<String>)
}
