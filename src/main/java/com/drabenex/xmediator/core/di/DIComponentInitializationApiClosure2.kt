/*
 * Produces the InitializationApi by asking DIComponent.retrofit to generate an implementation of
 * that interface.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.api.InitializationApi

internal object DIComponentInitializationApiClosure2 : () -> InitializationApi {
    override fun invoke() = DIComponent.retrofit.create(InitializationApi::class.java)
}
