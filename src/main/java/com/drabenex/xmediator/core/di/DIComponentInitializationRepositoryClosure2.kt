/*
 * Assembles the default initialization repository from DIComponent's initialization API and prebid
 * partners repository, plus a logger repository backed by SharedPreferences.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.SharedPreferencesLoggerRepository

internal object DIComponentInitializationRepositoryClosure2 : () -> InitializationRepositoryDefault {

    /**
     * The logger repository is constructed anew on every invoke from the application, while the
     * other two dependencies come from DIComponent.
     */
    override fun invoke() = InitializationRepositoryDefault(
        api = DIComponent.initializationApi,
        loggerRepository = SharedPreferencesLoggerRepository(DIComponent.application),
        prebidPartnerRepository = DIComponent.prebidPartnersRepository
    )
}
