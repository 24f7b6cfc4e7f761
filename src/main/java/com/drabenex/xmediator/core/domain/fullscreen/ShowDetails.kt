/*
 * Show timing, with an optional close time and show error that default to null.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.api.entities.ShowError

internal data class ShowDetails(
    val timeToShow: MilliSeconds,
    val timeToClose: MilliSeconds? = null,
    val showError: ShowError? = null,
)
