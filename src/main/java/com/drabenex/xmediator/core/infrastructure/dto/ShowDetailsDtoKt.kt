/*
 * Converts ShowDetails to its JSON form, encoding any show error as a string code; no error stays
 * null.
 */
@file:JvmName("ShowDetailsDtoKt")

package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails

internal fun ShowDetails.toDto(): ShowDetailsDto =
    ShowDetailsDto(
        timeToShow = timeToShow,
        timeToClose = timeToClose,
        error = showError?.toShowErrorString()
    )

internal fun ShowError.toShowErrorString(): String =
    when (this) {
        ShowError.AlreadyUsed -> "already_used"
        ShowError.Loading -> "loading"
        ShowError.NoLongerAvailable -> "no_longer_available"
        ShowError.NotRequested -> "not_requested"
        is ShowError.ShowFailed -> "show_failed_${buildNetworkErrorString(adapterCode, errorName)}"
    }

/**
 * Joins whichever parts exist: code 3 and name timeout give 3_timeout, code alone gives 3, name
 * alone gives the name, and neither gives the text null.
 */
private fun buildNetworkErrorString(adapterCode: Int?, errorName: String?): String =
    if (adapterCode != null && errorName != null) {
        "${adapterCode}_$errorName"
    } else if (adapterCode != null) {
        "$adapterCode"
    } else {
        errorName ?: "null"
    }
