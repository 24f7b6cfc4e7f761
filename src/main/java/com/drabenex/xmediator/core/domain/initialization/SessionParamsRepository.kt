/*
 * Declares the session state: the session id, the configured partners, two retry-load settings,
 * init parameters and stats parameters. Implementations hold these values.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

internal interface SessionParamsRepository {
    fun getSessionId(): String
    fun setSessionId(id: String)

    var partners: List<Partner>
    /**
     * Filters the current partners list on each call, so it reflects the latest assignment; only
     * the two bidding modes pass, and an empty list gives an empty result.
     */
    fun getBiddingPartners(): List<Partner> {
        return partners.filter {
            it.mode == PartnerMode.CLIENT_BIDDING || it.mode == PartnerMode.SERVER_BIDDING
        }
    }

    var retryLoadConfiguration: RetryLoadConfiguration.Enabled
    var fullscreenAdsRetryConfiguration: RetryLoadConfiguration.Enabled

    val initParams: InitParams


    val statsParams: StatsParams
}
