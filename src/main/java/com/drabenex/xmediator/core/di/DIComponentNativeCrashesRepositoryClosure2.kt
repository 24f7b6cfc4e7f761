/*
 * Builds the native crash repository from the application, its xMediator data store and
 * DIComponent's error report factory. The data store is reached through the application, so
 * DIComponent.application must be set before this runs.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.AndroidNativeCrashesRepository

internal object DIComponentNativeCrashesRepositoryClosure2 : () -> AndroidNativeCrashesRepository {

    override fun invoke() = AndroidNativeCrashesRepository(
        application = DIComponent.application,
        dataStore = DIComponent.application.xMediatorDataStore,
        errorReportFactory = DIComponent.errorReportFactory,
    )
}
