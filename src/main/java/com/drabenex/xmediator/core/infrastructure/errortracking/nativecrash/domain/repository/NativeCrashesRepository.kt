/*
 * Defines the contract for fetching native-crash error reports not yet reported and for marking
 * one as reported.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.domain.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

internal interface NativeCrashesRepository {
    suspend fun findNotReported(): List<ErrorReport>
    suspend fun setReported(error: ErrorReport)
}
