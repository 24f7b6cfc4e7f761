/*
 * Maps each internal instance result to its public InstanceResult counterpart. The information
 * goes through toPublic, which drops notifyParams, while latency, creativeId and error are copied
 * unchanged.
 */
@file:JvmName("InternalInstanceResultKt")

package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceResult

internal fun InternalInstanceResult.toPublic(): InstanceResult {
    // This when must cover every subclass of the sealed class, so a new result type will not
    // compile until it is mapped here.
    return when (this) {
        is InternalInstanceResult.Failure -> InstanceResult.Failure(
            information = information.toPublic(),
            latency = latency,
            error = error
        )

        is InternalInstanceResult.Success -> InstanceResult.Success(
            information = information.toPublic(),
            latency = latency,
            creativeId = creativeId,
        )

        is InternalInstanceResult.Unused -> InstanceResult.Unused(information.toPublic())
    }
}
