/*
 * Factory that builds a new WaterfallRepositoryDefault around the shared waterfall API from
 * DIComponent each time it is invoked.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryDefault

internal object DIComponentWaterfallRepositoryDefaultClosure2 : () -> WaterfallRepositoryDefault {
    override fun invoke(): WaterfallRepositoryDefault {
        val api = DIComponent.waterfallApi

        return WaterfallRepositoryDefault(api)
    }
}
