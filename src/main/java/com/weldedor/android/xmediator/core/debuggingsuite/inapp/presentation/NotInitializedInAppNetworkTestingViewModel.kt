/*
 * Implements the in-app network testing contract with inert behaviour: both flows complete without
 * emitting anything, and every callback returns without doing work.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

internal class NotInitializedInAppNetworkTestingViewModel : InAppNetworkTestingContract {
    override val networks: Flow<List<NetworkUI>> = emptyFlow<List<NetworkUI>>()
    override val navigation: Flow<Navigation> = emptyFlow<Navigation>()
    override fun onNetworkSelected(position: Int) {}
    override fun stopTest() {}
    override fun onCleared() {}
}
