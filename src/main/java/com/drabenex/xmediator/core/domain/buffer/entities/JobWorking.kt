/*
 * One pending load for a placement. getAdBuffer links a request that is waiting on its result.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.buffer.BufferEvent

internal class JobWorking(
    val placement: Placement,
    var working: Boolean = false,
    var getAdBuffer: BufferEvent.GetAdBuffer? = null,
)
