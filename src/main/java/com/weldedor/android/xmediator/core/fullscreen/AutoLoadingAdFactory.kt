/*
 * Creates one auto-loading fullscreen ad per placement and wires it to the shared eCPM service.
 * Each ad gets its own retry helper, whose timer runs on a new coroutine scope on the main
 * dispatcher.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.domain.core.AppVisibilityAwareTimer
import com.drabenex.xmediator.core.domain.core.RetryLoad
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class AutoLoadingAdFactory<T>(
    private val fullscreenWrapperFactory: FullscreenWrapperFactory<T>,
    private val notifiedEcpmService: NotifiedEcpmService,
) {

    fun create(placementId: String): AutoLoadingFullscreen<T> {
        // A new scope is made per call, so placements never share retry timers; SupervisorJob
        // keeps one failed child coroutine from cancelling the others in the scope.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        return AutoLoadingFullscreen(
            fullscreenWrapperFactory,
            placementId,
            RetryLoad(
                configuration = SessionParamsRepositoryDefault.fullscreenAdsRetryConfiguration,
                timer = AppVisibilityAwareTimer(
                    coroutineScope = scope,
                    taskName = "autoload-retry",
                    uuid = UUID.randomUUID().short()
                )
            ),
            notifiedEcpmService = notifiedEcpmService,
        )
    }
}
