/*
 * Obtains the ErrorReportsApi implementation from the shared Retrofit instance, which generates it
 * from the interface.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi

internal object DIComponentErrorReportsApiClosure2 : () -> ErrorReportsApi {
    override fun invoke(): ErrorReportsApi = DIComponent.retrofit.create<ErrorReportsApi>(ErrorReportsApi::class.java)
}
