/*
 * Defers loading one loadable as a parameterless suspend block whose result comes from the
 * loader's loadAdapter: a load error or the loadable with a nullable creative id.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class AdapterLoaderLoadClosure5x1(
    private val loader: AdapterLoader,
    private val loadable: Loadable
) : suspend () -> Either<AdapterLoadError, Pair<Loadable, String?>> {
    override suspend fun invoke(): Either<AdapterLoadError, Pair<Loadable, String?>> =
        loader.loadAdapter(loadable)
}
