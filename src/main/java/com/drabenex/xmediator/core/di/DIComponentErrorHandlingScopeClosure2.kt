/*
 * Creates a coroutine scope on the IO dispatcher of a newly made CoroutineDispatchers, not
 * DIComponent's shared one.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope

internal object DIComponentErrorHandlingScopeClosure2 : () -> CoroutineScope {
    override fun invoke(): CoroutineScope = CoroutineScope(CoroutineDispatchers().IO)
}
