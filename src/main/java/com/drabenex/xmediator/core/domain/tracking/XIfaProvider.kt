/*
 * Declares a suspending provider whose string result may be null.
 */
package com.drabenex.xmediator.core.domain.tracking

internal interface XIfaProvider {
    suspend fun provide(): String?
}
