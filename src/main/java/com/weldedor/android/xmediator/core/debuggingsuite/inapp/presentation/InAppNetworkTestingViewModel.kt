/*
 * Backs the in-app network test screen. On creation it combines the testable networks with the
 * saved selection into NetworkUI rows and marks the row whose name equals the selection. It also
 * caches the raw list, so onNetworkSelected can turn a list position back into a network.
 * Selecting a network saves it, logs it and then emits Navigation.Exit, while stopTest clears the
 * saved selection. All work runs in one scope, which onCleared cancels.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class InAppNetworkTestingViewModel(
    private val getTestableNetworks: GetTestableNetworks,
    private val getSelectedNetwork: GetSelectedNetwork,
    private val saveSelectedNetwork: SaveSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().computation),
) : InAppNetworkTestingContract {

    /**
     * Written by the collector coroutine and read on the caller's thread in onNetworkSelected, so
     * the latest list must be visible across threads.
     */
    @Volatile
    private var testableNetworks: List<NetworkStatus.Successful> = emptyList()

    private val _networks = MutableStateFlow<List<NetworkUI>>(emptyList())
    override val networks: Flow<List<NetworkUI>> = _networks

    /**
     * No replay or buffer: an Exit emitted while nothing collects is dropped, not kept for a later
     * collector.
     */
    private val _navigation = MutableSharedFlow<Navigation>()
    override val navigation: Flow<Navigation> = _navigation

    init {
        coroutineScope.launch {
            getTestableNetworks.execute().combine(getSelectedNetwork.executeAsFlow()) { networks, selectedNetwork ->
                testableNetworks = networks
                // Re-runs whenever either flow emits, so the selected mark follows changes to the
                // saved selection.
                networks.map { NetworkUI(it.id, it.name, it.name == selectedNetwork) }
            }.collect { _networks.value = it }
        }
    }

    override fun onNetworkSelected(position: Int) {
        // An out-of-range position is ignored without effect, and so is any position before the
        // first list arrives, since the cache starts empty; for example, position 3 with three
        // networks returns here.
        val network = testableNetworks.getOrNull(position) ?: return
        coroutineScope.launch {
            saveSelectedNetwork.execute(network)
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Test - Started with ${network.name}" }
            // Emitted only after the save finishes, so the screen exits with the selection already
            // stored.
            _navigation.emit(Navigation.Exit)
        }
    }

    override fun stopTest() {
        coroutineScope.launch {
            clearSelectedNetwork.execute()
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Test - Stopped" }
        }
    }

    override fun onCleared() {
        // After this, every launch in this scope is cancelled at once, so later selections or
        // stops do nothing.
        coroutineScope.cancel()
    }
}
