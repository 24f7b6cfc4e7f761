/*
 * Reports stored error reports and, when a toggle allows, native crashes, then clears them once
 * reported. execute launches one coroutine that reads every stored report, passes each through
 * reportError and deletes it. A second coroutine does the same for native crashes but marks them
 * with setReported instead of deleting them. reportError logs a message from ErrorMessageBuilder
 * and calls notifyError only when the API toggle is on.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.consent.LocalCMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.Report
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.domain.repository.NativeCrashesRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

internal class SendErrors(
    private val scope: CoroutineScope,
    private val repository: ErrorReportsRepository,
    private val nativeCrashesRepository: NativeCrashesRepository,
    private val errorMessageBuilder: ErrorMessageBuilder,
    internal val errorReportsApi: ErrorReportsApi,
    internal val appDetails: AppDetails,
    internal val userPropertiesService: UserPropertiesService,
    internal val sessionParamsRepository: SessionParamsRepository,
    internal val deviceProvider: DeviceProvider,
    internal val appStatusProvider: AppStatusProvider,
    internal val test: Boolean,
    internal val verbose: Boolean,
    internal val consentRepository: LocalCMPEnrichedConsentRepository,
    internal val globalStatsReporter: GlobalStatsReporter,
) {

    fun execute() {
        scope.launch {
            // reportError returns true for every report, so the filter keeps all of them and each
            // report found is deleted after it has been logged.
            repository.findAll()
                .filter { reportError(it) }
                .forEach { deleteError(it) }
        }

        // The toggle is read once per execute call. When it is off, native crashes wait for a
        // later call.
        if (XMediatorToggles.trackNativeCrashes) {
            scope.launch {
                reportNativeCrashes()
            }
        }
    }

    private suspend fun reportError(errorReport: ErrorReport): Boolean {
        sendToRemoteLogger(errorReport)
        // The Either returned by notifyError is not inspected here.
        if (XMediatorToggles.isSendReportsToApiEnabled) {
            notifyError(errorReport)
        }
        return true
    }

    private suspend fun reportNativeCrashes() {
        nativeCrashesRepository.findNotReported()
            .filter { reportError(it) }
            .forEach { nativeCrashesRepository.setReported(it) }
    }

    private suspend fun sendToRemoteLogger(errorReport: ErrorReport) {
        errorMessageBuilder.buildFor(errorReport).let {
            XMediatorLogger.error(Category.Report, SendErrorsSendToRemoteLoggerClosure2(it))
        }
    }

    /**
     * Runs handleRequest on Dispatchers.IO and returns the Either it produces.
     */
    internal suspend fun notifyError(errorReport: ErrorReport): Either<HttpError, Response<Unit>> =
        withContext(Dispatchers.IO) {
            handleRequest(SendErrorsNotifyErrorClosure2x1(this@SendErrors, errorReport))
        }

    private fun deleteError(errorReport: ErrorReport) {
        repository.delete(errorReport)
    }

    // Runs the block up to `times` times, waiting between failed attempts with a growing delay capped at maxDelay.
    internal suspend fun <T> retry(
        times: Int,
        initialDelay: Long = 1000L,
        maxDelay: Long = 6000L,
        factor: Double = 5.0,
        block: suspend () -> T,
    ): T {
        // With times of 3 and the defaults, a first failure waits 1000 ms and raises the delay to
        // 5000. A second failure waits 5000 and raises it to 6000, the cap. The third call then
        // runs at the final return.
        var currentDelay = initialDelay
        repeat(times - 1) {
            try {
                // On success, this return leaves retry straight from inside the repeat lambda.
                return block()
            } catch (e: Exception) {
                XMediatorLogger.error(Category.apiRequest, SendErrorsRetryClosure2x1(e))
                XMediatorLogger.debug(Category.apiRequest, SendErrorsRetryClosure2x2(e))
                delay(currentDelay)
            }
            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
        }
        // This last attempt has no catch, so its exception reaches the caller. When times is 1 or
        // less, repeat runs nothing and this is the only attempt.
        return block()
    }

}
