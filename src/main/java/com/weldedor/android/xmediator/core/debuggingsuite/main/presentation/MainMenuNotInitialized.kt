/*
 * Supplies an inert MainMenuContract whose selected network emits a single null and whose
 * callbacks do nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class MainMenuNotInitialized : MainMenuContract {
    override val selectedNetwork: Flow<String?> = flowOf(null)

    override fun onFinishTestClicked() {
    }

    override fun onCleared() {
    }
}
