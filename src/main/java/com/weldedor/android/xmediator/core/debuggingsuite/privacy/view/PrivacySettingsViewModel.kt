/*
 * Holds the latest consent and per-network consent for a privacy settings screen, exposed as flows
 * that start from not-available placeholders. On construction it launches two separate coroutines
 * in its scope, each collecting one use case's flow into its own state flow, and exceptions that
 * reach the handler are logged as warnings. Calling onCleared cancels the scope and with it both
 * collections.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class PrivacySettingsViewModel(
    private val getConsent: GetConsent,
    private val getNetworksConsent: GetNetworksConsent,
    private val viewModelScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().computation),
) {

    /**
     * Logs the message and cause of an exception that reaches it from either launched collector.
     */
    private val exceptionHandler =
        CoroutineExceptionHandler { _, exception ->
            XMediatorLogger.warning(Category.debuggingSuite) { "PrivacySettingsViewModel: ${exception.message} - ${exception.cause}" }
        }

    /**
     * Starts at a not-available value so observers get something before the use case emits; as a
     * state flow it skips an emission equal to the current value.
     */
    private val _consent = MutableStateFlow(Consent.notAvailable())
    val consent: Flow<Consent> = _consent

    private val _networksConsent =
        MutableStateFlow<NetworksConsent>(NetworksConsent.NotAvailable)
    val networksConsent: Flow<NetworksConsent> = _networksConsent

    init {
        viewModelScope.launch(exceptionHandler) {
            // Each emission replaces the current value; collection lasts until the source flow
            // completes or the scope is cancelled.
            getConsent.execute().collect { _consent.value = it }
        }
        viewModelScope.launch(exceptionHandler) {
            getNetworksConsent.execute().collect { _networksConsent.value = it }
        }
    }

    fun onCleared() {
        // A cancelled scope cannot launch again, so this instance cannot resume collecting after
        // this call.
        viewModelScope.cancel()
    }
}
