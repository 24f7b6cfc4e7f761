/*
 * Produces the WaterfallApi by asking DIComponent.retrofit to generate an implementation of that
 * interface.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi

internal object DIComponentWaterfallApiClosure2 : () -> WaterfallApi {
    override fun invoke() = DIComponent.retrofit.create(WaterfallApi::class.java)
}
