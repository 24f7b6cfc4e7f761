/*
 * Creates a new CoroutineDispatchers holder with its default constructor on each call.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal object DIComponentCoroutineDispatchersClosure2 : () -> CoroutineDispatchers {
    override fun invoke(): CoroutineDispatchers = CoroutineDispatchers()
}
