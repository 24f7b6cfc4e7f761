/*
 * Creates a FileErrorReportsRepository from the application context and the standard clock time
 * provider; each call builds a new repository.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.FileErrorReportsRepository

internal object DIComponentErrorsRepositoryClosure2 : () -> FileErrorReportsRepository {
    override fun invoke(): FileErrorReportsRepository = FileErrorReportsRepository(
        context = DIComponent.application,
        timeProvider = DIComponent.standardClockTimeProvider,
    )
}
