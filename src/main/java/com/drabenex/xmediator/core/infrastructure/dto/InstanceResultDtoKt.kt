/*
 * Turns waterfall instance results into tracking DTOs and reduces each InstanceError to a short
 * error code. @file:JvmName makes Java callers see these functions under the class name
 * InstanceResultDtoKt.
 */
@file:JvmName("InstanceResultDtoKt")

package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import kotlin.time.ExperimentalTime

/**
 * Latency is truncated to whole milliseconds, so 1.9 ms is reported as 1. "error" is filled only
 * for failures and stays null for successful attempts.
 */
@OptIn(ExperimentalTime::class)
private fun InternalInstanceResult.Attempted.toDto(): InstanceResultDto =
    InstanceResultDto(
        id = information.id,
        partner = information.name,
        ecpm = information.ecpm,
        latency = latency.inWholeMilliseconds,
        error = if (this is InternalInstanceResult.Failure) trackableError(this) else null,
        notifyParams = information.notifyParams,
    )

private fun trackableError(failure: InternalInstanceResult.Failure): String = failure.error.trackableError()

// Short error code sent in tracking reports
internal fun InstanceError.trackableError(): String =
    when (this) {
        is InstanceError.LoadFailed -> errorString(this) ?: "network"
        InstanceError.InitTimeout -> "init_timeout"
        InstanceError.Timeout -> "timeout"
        InstanceError.InitializationFailed -> "init"
        is InstanceError.InvalidConfiguration -> "config"
        InstanceError.InvalidClassname -> "classname"
        InstanceError.UnsupportedType -> "unsupported"
        is InstanceError.Skipped -> "skipped"
        InstanceError.ReinitializationUnsupported -> "reinit"
        InstanceError.Unexpected -> "unexpected"
    }

/**
 * Builds the load-failure code from whichever parts exist. With adapterCode 3 and errorName "E" it
 * yields "3_E". With only the code it yields "3", and with only the name it yields "E". With
 * neither it yields null, which trackableError reports as "network".
 */
private fun errorString(loadFailed: InstanceError.LoadFailed): String? {
    return if (loadFailed.adapterCode != null && loadFailed.errorName != null) {
        "${loadFailed.adapterCode}_${loadFailed.errorName}"
    } else if (loadFailed.adapterCode != null) {
        loadFailed.adapterCode.toString()
    } else {
        loadFailed.errorName
    }
}

/**
 * Results that are not Attempted are dropped, and the order of the rest is kept. An empty input
 * gives an empty list.
 */
internal fun List<InternalInstanceResult>.toDto(): List<InstanceResultDto> {
    return filterIsInstance<InternalInstanceResult.Attempted>().map { attempted ->
        attempted.toDto()
    }
}
