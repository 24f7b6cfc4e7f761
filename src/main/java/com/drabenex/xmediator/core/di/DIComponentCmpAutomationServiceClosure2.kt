/*
 * Creates the CMP automation service on top of the plain consentRepository, a new service per
 * call.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.cmp.CMPAutomationService

internal object DIComponentCmpAutomationServiceClosure2 : () -> CMPAutomationService {
    override fun invoke(): CMPAutomationService = CMPAutomationService(
        consentRepository = DIComponent.consentRepository
    )
}
