/*
 * Keeps a CMP vendors screen up to date with each network's consent status. On construction it
 * starts collecting the GetNetworksConsent flow on its own scope and copies each result into a
 * state flow that starts as NotAvailable. An exception escaping that collection is passed to a
 * handler that logs it as a warning. onCleared cancels the scope, so no update arrives after it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class CMPVendorsViewModel(
    private val getNetworksConsent: GetNetworksConsent,
    private val viewModelScope: CoroutineScope = kotlinx.coroutines.CoroutineScope(CoroutineDispatchers().computation)
) {

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        XMediatorLogger.warning(Category.debuggingSuite) { "CMPVendorsViewModel: ${throwable.message} - ${throwable.cause}" }
    }

    /**
     * Starting as NotAvailable lets collectors get a value before the first result; it is exposed
     * only as a read-only Flow.
     */
    private val _networksConsent = MutableStateFlow<NetworksConsent>(NetworksConsent.NotAvailable)
    val networksConsent: Flow<NetworksConsent> = _networksConsent

    init {
        viewModelScope.launch(exceptionHandler) {
            // Each result replaces the last. Success is not a data class, so each new instance
            // counts as a change and is emitted.
            getNetworksConsent.execute().collect { networksConsent ->
                _networksConsent.value = networksConsent
            }
        }
    }

    fun onCleared() {
        // This ends the collection started in init, and the scope cannot be reused afterwards.
        viewModelScope.cancel()
    }
}
