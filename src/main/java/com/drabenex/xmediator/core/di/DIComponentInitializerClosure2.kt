/*
 * Supplies a new Initializer, which takes no constructor dependencies, on each invoke.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.initialization.Initializer

internal object DIComponentInitializerClosure2 : () -> Initializer {

    override fun invoke() = Initializer()
}
