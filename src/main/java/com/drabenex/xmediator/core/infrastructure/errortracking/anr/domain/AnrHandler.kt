/*
 * Polls the system every 500 ms, starting at once, for an error-state entry with this app's uid
 * marked NOT_RESPONDING. When it finds one, it attributes the main thread's current stack to an
 * error rule and passes it to SaveAnr. Every poll runs on one scheduled thread, so the stack-trace
 * fields are read and written only there. At most one report is saved per hang, and a hang ends
 * when a poll finds no matching entry.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.SaveAnr
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Monitors the android main thread by looking for ANR conditions.
 * These conditions are reported by the [ActivityManager]
 */
internal class AnrHandler(
    context: Context,
    private val errorAttributionService: ErrorAttributionService,
    private val saveAnr: SaveAnr,
) {

    private val scheduledExecutorService: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()
    private val applicationContext = context.applicationContext
    /**
     * Holds the UID, which is compared with each error-state entry's uid.
     */
    private val processId = Process.myUid()

    // Used to track main thread's hanging stack traces,
    // to avoid reporting the same stack trace over & over in a small period of time.
    private var previousStackTrace: Array<StackTraceElement>? = null
    /**
     * Set after a save and cleared only when a poll sees no not-responding entry. So if a stack
     * changes during one hang (A, then B), previousStackTrace is updated but nothing more is
     * saved.
     */
    private var stackTraceSent = false

    fun enable() {
        scheduledExecutorService.scheduleAtFixedRate(
            detectorRunnable, 0, 500, TimeUnit.MILLISECONDS,
        )
    }

    private val detectorRunnable = Runnable {
        // Catching every exception keeps the fixed-rate schedule alive, because an exception
        // thrown from the task would cancel all later runs.
        try {
            val running = retrieveActivityManager()
                .processesInErrorState
                ?.find { it.uid == processId }
            if (running != null && running.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                val stackTrace = Looper.getMainLooper().thread.stackTrace
                val errorRule = errorAttributionService.findRelatedError(stackTrace)

                if (stackTrace.contentEquals(previousStackTrace) || errorRule == null) {
                    return@Runnable
                }

                previousStackTrace = stackTrace

                if (!stackTraceSent) {
                    stackTraceSent = true
                    saveAnr.execute(errorRule, running.shortMsg, stackTrace)
                }
            } else {
                stackTraceSent = false
            }
        } catch (e: Exception) {
        }
    }

    private fun retrieveActivityManager(): ActivityManager =
        applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
}
