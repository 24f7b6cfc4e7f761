/*
 * Returns a fresh UptimeClockTimeProvider per invoke; it needs no arguments.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider

internal object DIComponentUptimeClockTimeProviderClosure2 : () -> UptimeClockTimeProvider {

    override fun invoke() = UptimeClockTimeProvider()
}
