/*
 * Keeps process-wide session state in a single object, so every caller of the repository reads and
 * writes the same session id, init and stats parameters, partner list and retry configurations.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

internal object SessionParamsRepositoryDefault : SessionParamsRepository {
    /**
     * When set, its session id takes precedence over the legacy one.
     */
    internal var sessionManager: SessionManager? = null

    private var legacySessionId = ""
    /**
     * The stored id is returned only while no session manager is set or the manager's session id
     * is null. While a manager is present, setSessionId still records the value, but this getter
     * does not return it.
     */
    override fun getSessionId(): String = sessionManager?.sessionId ?: legacySessionId

    override fun setSessionId(id: String) {
        legacySessionId = id
    }

    /**
     * These built-in defaults stay in place until a caller replaces them through the repository
     * interface.
     */
    override var initParams = InitParams(
        5000L,
        5000L,
        10000L,
    )

    override var statsParams = StatsParams(
        24,
        168
    )

    override var partners: List<Partner> = emptyList()

    /**
     * Banner ads and fullscreen ads keep separate retry configurations, and each starts from its
     * own factory default.
     */
    override var retryLoadConfiguration = RetryLoadConfiguration.bannerDefault()

    override var fullscreenAdsRetryConfiguration = RetryLoadConfiguration.fullscreenAdsDefault()

}
