/*
 * Keeps the current session ID and replaces it with a fresh UUID when the app returns to the
 * foreground after spending at least the inactive session time in the background. Visibility
 * changes arrive as a flow collected in a main-dispatcher scope. Entering the background records a
 * timestamp, and entering the foreground measures time against it, then notifies the registered
 * observers of any new session. The threshold is 1800 seconds unless updateInactiveSessionTime
 * changes it.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.infrastructure.providers.DefaultUUIDGenerator
import com.drabenex.xmediator.core.infrastructure.providers.UUIDGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class SessionManager(
    private val uuidGenerator: UUIDGenerator = DefaultUUIDGenerator(),
    private val timeProvider: TimeProvider = UptimeClockTimeProvider(),
    appVisibilityState: AppVisibilityState = AppVisibilityState(),
    dispatchers: CoroutineDispatchers
) {
    /**
     * This stays null until the first background event, so foreground events before then never
     * start a new session.
     */
    private var timeIntoBackground: Duration? = null
    /**
     * Because this is a set, registering the same observer twice adds it only once.
     */
    private val observers = mutableSetOf<SessionChangeObserver>()
    private var inactiveSessionTime: Duration = 1800L.toDuration(DurationUnit.SECONDS)
    /**
     * SupervisorJob stops one failing child from cancelling the scope, and the visibility
     * collector runs here on the main dispatcher.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)

    /**
     * The ID is generated at construction, so a session exists before any visibility change, and
     * only enterForeground replaces it.
     */
    var sessionId : String = uuidGenerator.generate()
        private set

    init {
        // Any visibility value other than Background is handled as a return to the foreground.
        appVisibilityState.appVisibilityFlow.onEach { visibility ->
            when (visibility) {
                AppVisibility.Background -> enterBackground()
                else -> enterForeground()
            }
        }.launchIn(coroutineScope)
    }

    /**
     * A null argument keeps the current value, so a missing setting leaves the 1800-second default
     * or an earlier update in place.
     */
    internal fun updateInactiveSessionTime(inactiveSessionTime: Duration?) {
        if(inactiveSessionTime!= null)
            this.inactiveSessionTime = inactiveSessionTime
    }

    private fun enterBackground() {
        timeIntoBackground = timeNow()
    }

    // Starts a new session when the app stayed in background at least inactiveSessionTime
    private fun enterForeground() {
        // While this toggle is on, the session ID never changes after construction and observers
        // are never called.
        if (XMediatorToggles.clientSessionResetDisabled) return
        timeIntoBackground?.let { enterBackgroundTime ->
            val timeInBackground = timeNow() - enterBackgroundTime
            // For example, going to the background at 1,000,000 ms and returning at 2,900,000 ms
            // gives 1900 s, which meets the 1800 s default and starts a new session; exactly 1800
            // s also qualifies because the check uses >=.
            if (timeInBackground >= inactiveSessionTime) {
                sessionId = uuidGenerator.generate()
                XMediatorLogger.info(Category.init) { "New session $sessionId after spending $timeInBackground in background. Inactive time is $inactiveSessionTime " }
                // Observers run after sessionId has been replaced, so any of them reading it sees
                // the new ID.
                observers.forEach {
                    it.sessionChanged()
                }
            }
        }
    }

    /**
     * Turns the provider's millisecond reading into a Duration, so it can be subtracted and
     * compared with inactiveSessionTime.
     */
    private fun timeNow() = timeProvider.nowInMilliseconds().toDuration(DurationUnit.MILLISECONDS)

    fun addSessionChangeObserver(sessionChangeObserver: SessionChangeObserver) {
        observers.add(sessionChangeObserver)
    }
}
