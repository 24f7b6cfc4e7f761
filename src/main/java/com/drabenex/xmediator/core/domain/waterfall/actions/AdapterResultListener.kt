/*
 * Callback for adapter load outcomes: success, plain failure, or timeout, where a timeout also
 * carries a Failure result.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult

internal interface AdapterResultListener {
    fun onSuccess(success: AdapterLoadResult.Success)
    fun onFailure(failure: AdapterLoadResult.Failure)
    fun onTimeout(failure: AdapterLoadResult.Failure)
}
