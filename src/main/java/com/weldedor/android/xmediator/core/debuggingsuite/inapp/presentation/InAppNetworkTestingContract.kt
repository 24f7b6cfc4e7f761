/*
 * Screen contract for in-app network testing: flows for the network list and navigation, selection
 * by list position, stop and teardown.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow

internal interface InAppNetworkTestingContract {
    val networks: Flow<List<NetworkUI>>
    val navigation: Flow<Navigation>
    fun onNetworkSelected(position: Int)
    fun stopTest()
    fun onCleared()
}
