/*
 * Equality predicate on the captured placement, used to strip every lazy entry for it at once.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Placement

internal class TaskManagerSendLazyJobsIfExistClosure4(private val placement: Placement) : (Placement) -> Boolean {
    override fun invoke(it: Placement): Boolean = it == placement
}
