/*
 * Creates the default child-directed clear processor, handing it the cmpEnrichedConsentRepository;
 * a new processor is built on every call.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.providers.ChildDirectedClearProcessorDefault

internal object DIComponentChildDirectedClearProcessorClosure2 : () -> ChildDirectedClearProcessorDefault {
    override fun invoke(): ChildDirectedClearProcessorDefault = ChildDirectedClearProcessorDefault(
        DIComponent.cmpEnrichedConsentRepository
    )
}
