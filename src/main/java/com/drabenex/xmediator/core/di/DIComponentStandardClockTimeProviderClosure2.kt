/*
 * Returns a new StandardClockTimeProvider on each invoke; it takes no constructor arguments.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider

internal object DIComponentStandardClockTimeProviderClosure2 : () -> StandardClockTimeProvider {

    override fun invoke() = StandardClockTimeProvider()
}
