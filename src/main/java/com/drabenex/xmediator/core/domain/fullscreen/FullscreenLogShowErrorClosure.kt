/*
 * Turns a ShowError into the log message for a failed or refused show, choosing the wording by
 * error kind and naming the ad type by its long name. The when has no else branch, so each
 * ShowError case gets its own message, and the text is built only when invoked.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.api.entities.ShowError

internal class FullscreenLogShowErrorClosure(
    private val showError: ShowError,
    private val fullscreen: Fullscreen,
    private val networkString: String,
) : () -> String {
    override fun invoke(): String =
        when (showError) {
            is ShowError.ShowFailed -> {
                with(StringBuilder()) {
                    // This is appended with no separator, so any spacing must come from
                    // networkString itself.
                    if (networkString.isNotBlank()) append(networkString)

                    append("${fullscreen.adType.longName} show failed.")
                    // The optional parts appear only when present, each with its own leading
                    // space, e.g. adapter code 3 and no error name give "<longName> show failed.
                    // Adapter code 3.".
                    showError.adapterCode?.also { code ->
                        append(" Adapter code $code.")
                    }
                    showError.errorName?.also { errorName ->
                        append(" Adapter error name $errorName.")
                    }
                    toString()
                }
            }
            is ShowError.NotRequested -> "Cannot perform show. ${fullscreen.adType.longName} not requested."
            is ShowError.Loading -> "Cannot perform show. ${fullscreen.adType.longName} is loading."
            // Here networkString is interpolated whether or not it is blank.
            ShowError.AlreadyUsed -> "Cannot perform show. $networkString ${fullscreen.adType.longName} already used."
            ShowError.NoLongerAvailable -> "Cannot show failed. $networkString ${fullscreen.adType.longName} no longer available."
        }
}
