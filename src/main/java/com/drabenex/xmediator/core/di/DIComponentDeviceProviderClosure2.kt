/*
 * Builds the default device provider from the xIfaProvider and the child-directed clear processor,
 * both taken from DIComponent.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.providers.DeviceProviderDefault

internal object DIComponentDeviceProviderClosure2 : () -> DeviceProviderDefault {
    override fun invoke(): DeviceProviderDefault {
        return DeviceProviderDefault(
            DIComponent.xIfaProvider,
            DIComponent.childDirectedClearProcessor
        )
    }
}
