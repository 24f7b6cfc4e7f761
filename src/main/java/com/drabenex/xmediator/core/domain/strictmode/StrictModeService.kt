/*
 * Turns on Android StrictMode on API 28 and above. The thread policy detects every check, and the
 * VM policy watches for leaked activities, closeables, SQLite objects and registrations. The only
 * penalty set on either policy is a listener that writes the violation's stack trace to the error
 * log, run at once on the reporting thread.
 */
package com.drabenex.xmediator.core.domain.strictmode

import android.os.Build
import android.os.StrictMode
import android.os.StrictMode.ThreadPolicy
import android.os.StrictMode.VmPolicy
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executor

class StrictModeService {

    fun initialize() {
        // The listener penalty that takes an Executor exists only from API 28, so older devices
        // get no policies at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StrictMode.setThreadPolicy(
                ThreadPolicy.Builder().detectAll()
                    .penaltyListener(DirectExecutor(), { violation ->
                        XMediatorLogger.error { "(StrictMode): Thread policy violation: ${violation.stackTraceToString()}" }
                    })
                    .build()
            )

            StrictMode.setVmPolicy(
                VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedClosableObjects()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedRegistrationObjects()
                    .penaltyListener(DirectExecutor()) { violation ->
                        XMediatorLogger.error { "(StrictMode): VM policy violation: ${violation.stackTraceToString()}" }
                    }
                    .build()
            )
        }
    }

    // Runs each task immediately on the calling thread.
    private class DirectExecutor : Executor {
        override fun execute(r: Runnable) {
            r.run()
        }

    }
}
