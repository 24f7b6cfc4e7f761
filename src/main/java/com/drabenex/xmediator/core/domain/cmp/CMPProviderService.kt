/*
 * Fronts whatever CMP provider the factory can load, for three tasks: checking whether the form is
 * available, showing the privacy options form and resetting. Each call asks the factory again, so
 * nothing is cached between calls. When there is no provider, every operation logs an error and
 * falls back instead of throwing.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class CMPProviderService internal constructor(
    private val factory: CMPProviderFactory, private val dispatchers: CoroutineDispatchers
) {

    fun isPrivacyFormAvailable(context: Context): Boolean {
        // A missing provider is reported as no form available.
        val cmpProvider = factory.get() ?: run {
            XMediatorLogger.error(Category.cmpService) { "isPrivacyFormAvailable() failed. Reason: CMP Provider not found." }
            return false
        }

        val available = cmpProvider.isPrivacyFormAvailable(context)

        XMediatorLogger.info(Category.cmpService) {
            "isPrivacyFormAvailable() -> $available"
        }

        return available
    }

    fun showPrivacyForm(activity: Activity, onComplete: (CMPError?) -> Unit) {
        val cmpProvider = factory.get() ?: run {
            XMediatorLogger.error(Category.cmpService) { "presentPrivacyForm() failed. Reason: CMP Provider not found." }
            // The callback still fires here, synchronously on the caller's thread, with a failure
            // error.
            onComplete(CMPError.ShowPrivacyFormFailed(reason = "CMP Provider not found."))
            return@showPrivacyForm
        }

        XMediatorLogger.info(Category.cmpService) { "presentPrivacyForm() called." }

        // Each call creates a new scope that is not kept, so this launch cannot be cancelled from
        // here; onComplete then runs on the main dispatcher.
        CoroutineScope(dispatchers.main).launch {
            val application: Application = activity.application
            // The activity is passed only as a weak reference; its application is read first and
            // passed directly.
            val result = cmpProvider.showPrivacyOptionsForm(WeakReference(activity), application)
            when (result) {
                is Either.Error -> onComplete(result.error)
                is Either.Success -> onComplete(null)
            }
        }
    }

    fun reset(context: Context) {
        val cmpProvider = factory.get() ?: run {
            XMediatorLogger.error(Category.cmpService) { "reset() failed. Reason: CMP Provider not found." }
            return
        }

        XMediatorLogger.info(Category.cmpService) { "reset() called." }

        cmpProvider.reset(context)
    }
}
