/*
 * Starts a short-lived activity and suspends the caller until that activity reaches onStart.
 * createAndWait stores the continuation in the companion, then launches the activity. onCreate
 * records the instance. onStart resumes the waiter once, clears the continuation and then finishes
 * the activity.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

private val MediationActivityCategory = Category("MEDIATION-ACTIVITY")

private val Category.Companion.mediationActivity: Category
    get() = MediationActivityCategory

internal class MediationActivity() : Activity() {

    companion object {
        val instance: Activity?
            get() = leakedInstance

        /**
         * Only one waiter is held. A second createAndWait before onStart replaces the first, and
         * the first is then never resumed.
         */
        private var continuation: CancellableContinuation<Context>? = null
        private var leakedInstance: MediationActivity? = null

        suspend fun createAndWait(context: Context) {
            suspendCancellableCoroutine { continuation ->
                this.continuation = continuation
                create(context)
            }
        }

        private fun create(context: Context) {
            XMediatorLogger.debug(Category.mediationActivity) { "Creating XAdsMediationActivity..." }
            context.startActivity(
                android.content.Intent(context, MediationActivity::class.java)
            )
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept after finish, so instance returns this activity until a later one replaces it.
        leakedInstance = this
    }

    override fun onStart() {
        super.onStart()
        continuation?.resume(this)
        continuation = null

        finish()
    }
}
