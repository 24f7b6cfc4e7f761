/*
 * Creates the default app status provider over the shared stats repository, a new instance per
 * call.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.providers.AppStatusProviderDefault

internal object DIComponentAppStatusProviderClosure2 : () -> AppStatusProviderDefault {
    override fun invoke(): AppStatusProviderDefault {
        return AppStatusProviderDefault(DIComponent.statsRepository)
    }
}
