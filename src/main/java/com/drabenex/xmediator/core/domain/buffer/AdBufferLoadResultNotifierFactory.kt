/*
 * Creates a notifier for a placement only while the ad-opportunity toggle is on, and returns null
 * otherwise.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.utils.short
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.UUID

internal class AdBufferLoadResultNotifierFactory {
    fun create(placement: Placement): AdBufferLoadResultNotifier? {
        if (!XMediatorToggles.isAdOpportunityEnabled) {
            return null
        } else {
            val notifierService = DIComponent.run {
                // Each created notifier gets its own service, keyed by placement ID, ad type and a
                // new random UUID passed through short().
                createNotifierService(placement.placementId, placement.adType, UUID.randomUUID().short())
            }
            return AdBufferLoadResultNotifier(notifierService)
        }
    }
}
