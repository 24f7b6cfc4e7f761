/*
 * Turns an attributed ANR into a report through ErrorReportFactory, then stores it through
 * ErrorReportsRepository, on the caller's thread.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

internal class SaveAnr(
    private val errorReportFactory: ErrorReportFactory,
    private val repository: ErrorReportsRepository,
) {
    /**
     * Errors from building or saving reach the caller; AnrHandler's poll catches them.
     */
    internal fun execute(errorRule: ErrorRule, shortMsg: String, stacktrace: Array<StackTraceElement>) {
        repository.save(
            errorReportFactory.buildAnrReport(
                errorRule = errorRule,
                shortMsg = shortMsg,
                stacktrace = stacktrace,
            )
        )
    }
}
