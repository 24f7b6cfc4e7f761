package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain

import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Installs an exception handler and intercept all uncaught exceptions, in case the crash is related to any network
 * as defined by the error rules service, store a crash context and delegates on the next handler. If the crash is
 * not related to an SDK nothing will be saved.
 */
internal class CrashHandler(
    private val saveCrash: SaveCrash,
    private val errorAttributionService: ErrorAttributionService,
) : Thread.UncaughtExceptionHandler {

    /**
     * Holds the handler that was installed before enable ran. When it is null, nothing runs after
     * this handler.
     */
    private var defaultExceptionHandler: Thread.UncaughtExceptionHandler? = null

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // Wrapped in runCatching so a failure while attributing or saving the crash never prevents
        // the previous handler from being called.
        runCatching {
            val errorRule = errorAttributionService.findRelatedError(exception)
            if (errorRule != null) {
                saveCrash.execute(exception, errorRule)
            }
        }
        // Always delegates, whether or not the crash was attributed, so earlier handlers still
        // run.
        defaultExceptionHandler?.uncaughtException(thread, exception)
    }

    internal fun enable() {
        installCrashTracker()
    }

    private fun installCrashTracker() {
        // Read before replacing, otherwise the previous handler would be lost.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        XMediatorLogger.info(Category.init) { "Installed crash tracker" }
    }
}
