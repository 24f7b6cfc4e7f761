/*
 * Builds the default stats repository around the session manager obtained from DIComponent,
 * creating it anew per invoke.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault

internal object DIComponentStatsRepositoryClosure2 : () -> StatsRepositoryDefault {

    override fun invoke() = StatsRepositoryDefault(
        sessionManager = DIComponent.sessionManager,
    )
}
