/*
 * Creates a SessionManager that uses the coroutine dispatchers held by DIComponent.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.initialization.SessionManager

internal object DIComponentSessionManagerClosure2 : () -> SessionManager {

    override fun invoke() = SessionManager(
        dispatchers = DIComponent.coroutineDispatchers
    )
}
