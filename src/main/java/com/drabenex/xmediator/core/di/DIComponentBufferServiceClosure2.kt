/*
 * Builds the default ad buffer service from the shared coroutine dispatchers and application
 * context, a new instance per call.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.buffer.AdBufferServiceDefault

internal object DIComponentBufferServiceClosure2 : () -> AdBufferServiceDefault {
    override fun invoke(): AdBufferServiceDefault = AdBufferServiceDefault(
        DIComponent.coroutineDispatchers,
        DIComponent.application,
    )
}
