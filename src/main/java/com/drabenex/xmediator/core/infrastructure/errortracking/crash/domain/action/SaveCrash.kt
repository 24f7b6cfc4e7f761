package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

/**
 * Builds a crash report with the matching error rule for the crash and stores it to the pending crash reports.
 */
internal class SaveCrash(
    private val errorReportFactory: ErrorReportFactory,
    private val repository: ErrorReportsRepository,
) {

    /**
     * Called on the crashing thread before the handler chain continues, so the report has to be
     * stored before the process can end.
     */
    internal fun execute(throwable: Throwable, errorRule: ErrorRule) {
        val crashReport = errorReportFactory.buildCrashReport(throwable, errorRule)
        repository.save(crashReport)
    }
}
