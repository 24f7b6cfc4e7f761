/*
 * Creates the error attribution service, whose only dependency is DIComponent's rules repository;
 * one new instance per call.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService

internal object DIComponentErrorAttributionServiceClosure2 : () -> ErrorAttributionService {
    override fun invoke(): ErrorAttributionService = ErrorAttributionService(
        rulesRepository = DIComponent.rulesRepository
    )
}
