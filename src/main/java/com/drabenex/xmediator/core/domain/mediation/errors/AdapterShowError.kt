/*
 * Show failures from adapters. ShowFailed uses code 1 and has an optional adapter code and error
 * name.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterShowError(val code: Int, val message: String) {
    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : AdapterShowError(1, "ShowFailed")
}
