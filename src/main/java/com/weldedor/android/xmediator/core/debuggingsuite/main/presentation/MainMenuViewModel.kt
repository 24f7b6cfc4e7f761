/*
 * Mirrors the selected network from GetSelectedNetwork into a state flow for the menu, and clears
 * the selection when a test is finished. Collection starts in the constructor on the injected
 * scope, which defaults to the computation dispatcher, and onCleared must be called to cancel it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MainMenuViewModel(
    private val getSelectedNetwork: GetSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().computation),
) : MainMenuContract {

    /**
     * Starts at null, so observers see no selection until the use case's flow emits its first
     * value.
     */
    private val _selectedNetwork = MutableStateFlow<String?>(null)
    override val selectedNetwork: Flow<String?> = _selectedNetwork

    init {
        // Runs for as long as the scope lives, copying every emitted value into the state flow.
        coroutineScope.launch {
            getSelectedNetwork.executeAsFlow().collect {
                _selectedNetwork.value = it
            }
        }
    }

    override fun onFinishTestClicked() {
        coroutineScope.launch {
            clearSelectedNetwork.execute()
            XMediatorLogger.info(Category.debuggingSuite) { "Menu - Stopped In-App Test" }
        }
    }

    override fun onCleared() {
        // Ends the collector started in init, and also any clear still pending from
        // onFinishTestClicked.
        coroutineScope.cancel()
    }
}
