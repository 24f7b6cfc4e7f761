/*
 * Makes ActivityManager report this process as not responding while the shared flag is set, so
 * tests can drive code that polls for processes in an error state. A test sets the flag before the
 * code under test asks, and the answer follows the flag's value at the time of each call.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking

import android.app.ActivityManager
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

/** Android's report of this process not responding, which Robolectric's ActivityManager never gives. */
@Implements(ActivityManager::class)
class ProcessErrorStateShadow : ShadowActivityManager() {

    /**
     * Robolectric routes this call on the shadowed ActivityManager here. With the flag off it
     * gives null, not an empty list.
     */
    @Implementation
    protected fun getProcessesInErrorState(): List<ActivityManager.ProcessErrorStateInfo>? =
        if (notResponding) listOf(notRespondingState) else null

    companion object {
        /**
         * The flag sits in the companion, so every shadow instance reads the same value, and it
         * stays as last set. It is volatile because the test thread writes it and other threads
         * may read it.
         */
        @Volatile
        var notResponding = false

        /**
         * Built once and returned on every call while the flag is set. Its uid is this process's
         * own.
         */
        private val notRespondingState = ActivityManager.ProcessErrorStateInfo().apply {
            condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
            uid = Process.myUid()
            shortMsg = "Input dispatching timed out"
        }
    }
}
