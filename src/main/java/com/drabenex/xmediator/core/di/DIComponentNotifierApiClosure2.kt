/*
 * Produces the NotifierApi by having DIComponent.retrofit generate an implementation of that
 * interface.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.api.NotifierApi

internal object DIComponentNotifierApiClosure2 : () -> NotifierApi {
    override fun invoke() = DIComponent.retrofit.create(NotifierApi::class.java)
}
