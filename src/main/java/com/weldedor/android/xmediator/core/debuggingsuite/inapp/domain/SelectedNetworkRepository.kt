package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.flow.Flow

internal interface SelectedNetworkRepository {
    suspend fun update(network: NetworkStatus.Successful)

    suspend fun readNetworkName(): String?

    suspend fun readNetworkNameAsFlow(): Flow<String?>

    suspend fun clearSelectedNetwork()
}
