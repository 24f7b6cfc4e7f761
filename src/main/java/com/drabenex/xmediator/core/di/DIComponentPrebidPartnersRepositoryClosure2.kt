/*
 * Returns a new InMemoryPrebidPartnersRepository each time; callers that must see the same partner
 * data have to share one instance.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.repositories.InMemoryPrebidPartnersRepository

internal object DIComponentPrebidPartnersRepositoryClosure2 : () -> InMemoryPrebidPartnersRepository {

    override fun invoke() = InMemoryPrebidPartnersRepository()
}
