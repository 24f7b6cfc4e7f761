/*
 * Creates the default notifier repository, pairing DIComponent's notifier API with a
 * DefaultUUIDGenerator that is made anew on every invoke.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.providers.DefaultUUIDGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepositoryDefault

internal object DIComponentNotifierRepositoryClosure2 : () -> NotifierRepositoryDefault {

    override fun invoke() = NotifierRepositoryDefault(
        notifierApi = DIComponent.notifierApi,
        uuidGenerator = DefaultUUIDGenerator()
    )
}
