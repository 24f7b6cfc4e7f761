package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

/**
 * Contract defining the operations required to handle [ErrorReport], this includes storing new reports, retrieving
 * a list of pending reports and deleting processed reports.
 */
internal interface ErrorReportsRepository {

    /**
     * Stores a report so that later findAll calls return it.
     */
    fun save(errorReport: ErrorReport)

    fun findAll(): List<ErrorReport>

    /**
     * Removes a processed report so that later findAll calls no longer return it.
     */
    fun delete(errorReport: ErrorReport)
}
