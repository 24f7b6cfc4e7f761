/*
 * Supplies a synchronous AppStatus snapshot through its single get call.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

internal interface AppStatusProvider {
    fun get(): AppStatus
}
