/*
 * Builds a stream of privacy consent snapshots, combining stored consent information with the
 * GDPR, TC, AC and US privacy values from ConsentUtils each time the initialization status is
 * anything but NotInitialized.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty

internal class GetConsent(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val consentRepository: ConsentInformationRepository,
) {
    fun execute(): Flow<Consent> {
        // If the status flow completes having emitted only NotInitialized values, or nothing at
        // all, onEmpty emits a single Consent.notAvailable() instead.
        return debuggingSuiteRepository.initializationStatus
            .filter { it != InitializationStatus.NotInitialized }
            .map {
                val information = consentRepository.get()
                val gdprApplies = ConsentUtils.getGdprApplies()
                // A gdprApplies value of -1 becomes null, and a missing stored record is replaced
                // by a default ConsentInformation.
                Consent(if (gdprApplies != -1) gdprApplies else null, ConsentUtils.getTcString(), ConsentUtils.getAcString(), ConsentUtils.getUsPrivacyString(), information ?: ConsentInformation())
            }
            .onEmpty { emit(Consent.notAvailable()) }
    }
}
