/*
 * Wraps the destruction of one loadable as a suspend block over a coroutine scope; it ignores the
 * scope and always returns success with Unit.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import kotlinx.coroutines.CoroutineScope

internal class AdapterLoaderDestroyAdapterClosure2(private val loadable: Loadable) :
    suspend (CoroutineScope) -> Either.Success<Nothing, Unit> {
    override suspend fun invoke(scope: CoroutineScope): Either.Success<Nothing, Unit> {
        loadable.destroy()
        return success(Unit)
    }
}
