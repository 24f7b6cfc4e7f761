/*
 * Runs suspend blocks under one shared time budget: each run gets only the timeout minus the time
 * already spent, and its elapsed time is added to the total. A block that outlives its share
 * yields the given load error instead of a result.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.withTimeoutOrNull

class TimeControl(
    private val timeout: Duration,
    private val timeProvider: TimeProvider,
) {

    private var duration: Long = 0

    fun elapsedTime(): Duration = Duration.fromMilliseconds(duration)

    suspend fun <T> run(
        loadError: AdapterLoadError = AdapterLoadError.Timeout,
        block: suspend () -> Either<AdapterLoadError, T>,
    ): Either<AdapterLoadError, T> {
        fun now() = timeProvider.nowInMilliseconds()

        val startTime = now()
        // With a 3000 ms timeout, a first run taking 1000 ms leaves 2000 ms for the next,
        // including timed-out runs.
        val remainingTime = timeout - Duration.fromMilliseconds(duration)
        val result = withTimeOut(remainingTime, block, loadError)
        val elapsed = now() - startTime
        duration += elapsed
        return result
    }

    private suspend fun <T> withTimeOut(
        timeout: Duration,
        block: suspend () -> Either<AdapterLoadError, T>,
        loadError: AdapterLoadError,
    ): Either<AdapterLoadError, T> = withTimeoutOrNull(timeout.inMilliseconds()) {
        block()
    } ?: loadError.error()
}
