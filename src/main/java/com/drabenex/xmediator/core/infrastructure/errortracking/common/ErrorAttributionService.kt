package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.RulesRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ErrorAttributionService(
    private val rulesRepository: RulesRepository,
) {

    /**
     * Tries to find a rule that matches the class names in the nested exceptions.
     * Retrieves and searches in each exception's stack trace and it's cause's stack trace recursively
     */
    fun findRelatedError(throwable: Throwable): ErrorRule? {
        var exception: Throwable? = throwable
        var lastException: Throwable? = null
        // Stops at the end of the cause chain, or when a throwable is its own cause.
        while (exception != null && exception != lastException) {
            // The application fallback is ignored here so the search goes on into the causes; it
            // is returned only after none of them matches.
            val relatedError = findRelatedError(exception.stackTrace).takeIf { it !== ErrorRule.Application }
            if (relatedError != null) {
                return relatedError
            }
            lastException = exception
            exception = exception.cause
        }
        return ErrorRule.Application.takeIf { XMediatorToggles.isApplicationErrorTrackingEnabled() }
    }

    /**
     * Tries to find a rule that matches any of the class names in the stack trace.
     * @param stacktrace The Exception's stack trace, the list of [StackTraceElement]s tracking the exception's origin
     */
    fun findRelatedError(stacktrace: Array<StackTraceElement>): ErrorRule? {
        // Frames are checked in order, so the first frame matching any term wins, not the first
        // rule; terms are class-name prefixes.
        for (stackTraceElement in stacktrace) {
            rulesRepository.findAllRules().find { errorRule ->
                errorRule.terms.any { term -> stackTraceElement.className.startsWith(term) }
            }.let { foundErrorRule ->
                if (foundErrorRule != null) {
                    return foundErrorRule
                }
            }
        }
        if (XMediatorToggles.isApplicationErrorTrackingEnabled()) {
            return ErrorRule.Application
        }
        return null
    }
}
