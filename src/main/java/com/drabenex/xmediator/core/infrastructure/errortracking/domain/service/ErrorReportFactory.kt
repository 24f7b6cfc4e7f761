/*
 * Builds ErrorReport values for JVM crashes, ANRs and native crashes. The crash and ANR builders
 * both go through the private errorReport helper. It adds a fresh short UUID, the current time in
 * seconds from the injected TimeProvider, the rule's component, the live thread count, the stack
 * trace flattened to one line and the current toggles. The native builder instead takes its time
 * and description from ApplicationExitInfo and fills fixed values for the other fields.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.service

import android.app.ApplicationExitInfo
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.nowInSeconds
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.common.toSingleLineString
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.short
import java.util.UUID

internal class ErrorReportFactory constructor(private val timeProvider: TimeProvider) {

    /**
     * Each report calls this once, so every report gets its own id.
     */
    private val uuidGenerator: () -> String = { UUID.randomUUID().short() }

    /**
     * Throwable.message can be null, so a crash report's message may be null.
     */
    fun buildCrashReport(throwable: Throwable, errorRule: ErrorRule): ErrorReport {
        return errorReport(
            type = "crash",
            errorRule = errorRule,
            shortMsg = throwable.message,
            stacktrace = throwable.stackTrace,
        )
    }

    fun buildAnrReport(
        errorRule: ErrorRule,
        shortMsg: String,
        stacktrace: Array<StackTraceElement>,
    ): ErrorReport {
        return errorReport(
            type = "anr",
            errorRule = errorRule,
            shortMsg = shortMsg,
            stacktrace = stacktrace,
        )
    }

    private fun errorReport(
        type: String,
        errorRule: ErrorRule,
        shortMsg: String?,
        stacktrace: Array<StackTraceElement>,
    ) = ErrorReport(
        id = uuidGenerator(),
        type = type,
        date = null,
        timestamp = timeProvider.nowInSeconds(),
        component = errorRule.component,
        message = shortMsg,
        threadCount = Thread.activeCount(),
        stacktrace = stacktrace.toSingleLineString(),
        toggles = XMediatorToggles.getAll()
    )

    /**
     * ApplicationExitInfo.timestamp is in milliseconds, so dividing by 1000 matches the seconds
     * used elsewhere; for example, 5500 becomes 5. Thread count is passed by position as 0, and
     * stacktrace as null.
     */
    fun buildNativeCrashReport(applicationExitInfo: ApplicationExitInfo): ErrorReport = ErrorReport(
        id = uuidGenerator(),
        type = "crash",
        date = null,
        timestamp = applicationExitInfo.timestamp / 1000L,
        component = "native",
        message = applicationExitInfo.description,
        0,
        null,
        toggles = setOf(),
    )
}
