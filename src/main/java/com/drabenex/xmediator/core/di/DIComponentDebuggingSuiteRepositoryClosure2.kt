/*
 * Creates the default debugging suite repository over the shared network repository, building a
 * fresh instance each time this closure is invoked.
 */
package com.drabenex.xmediator.core.di

import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault

internal object DIComponentDebuggingSuiteRepositoryClosure2 : () -> DebuggingSuiteRepositoryDefault {
    override fun invoke(): DebuggingSuiteRepositoryDefault {
        return DebuggingSuiteRepositoryDefault(
            DIComponent.networkRepository
        )
    }
}
