/*
 * Builds the internal consent resolver from the application context alone; every invocation
 * constructs a new resolver.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.consent.ConsentResolverInternal

internal object DIComponentConsentResolverClosure2 : () -> ConsentResolverInternal {
    override fun invoke(): ConsentResolverInternal {
        return ConsentResolverInternal(
            context = DIComponent.application,
        )
    }
}
