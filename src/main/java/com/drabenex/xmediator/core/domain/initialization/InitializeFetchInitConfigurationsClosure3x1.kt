/*
 * Produces text reporting the HTTP error from fetching init configurations, using the error's
 * string form.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.HttpError

internal class InitializeFetchInitConfigurationsClosure3x1(
    private val error: HttpError,
) : () -> String {
    override fun invoke(): String = "Init failed with error: $error"
}
