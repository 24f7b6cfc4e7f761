/*
 * Builds a failure message that embeds the error of a captured load result.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class AdapterLoaderToLoadResultClosure(private val loadResult: Either<AdapterLoadError, Pair<Loadable, String?>>) :
    () -> String {
    /**
     * The cast throws ClassCastException for a success result, so invoke this only for errors.
     */
    override fun invoke() = "Failed to load. Error: ${(loadResult as Either.Error).error}"
}
