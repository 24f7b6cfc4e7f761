/*
 * Blanks the advertising identifier of a Device when the stored consent marks the user as
 * child-directed, and otherwise returns the device unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.ChildDirectedClearProcessor
import com.drabenex.xmediator.core.domain.tracking.Device

class ChildDirectedClearProcessorDefault(
    private val consentRepository: CMPEnrichedConsentRepository
) : ChildDirectedClearProcessor {
    override suspend fun clearDevice(device: Device): Device {
        val consent = consentRepository.get()
        return if (isChildDirected(consent)) {
            device.copy(ifa = "")
        } else {
            device
        }
    }

    private fun isChildDirected(consent: CMPEnrichedConsent): Boolean {
        // The flag is compared with true, so a null flag keeps the identifier, the same as false.
        return consent.consentInformation.isChildDirected == true
    }
}
