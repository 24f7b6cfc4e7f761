// Stand-in for Prebid Mobile's SDK start-up (org.prebid.mobile.rendering.sdk), which no registry serves: the
// members mediation/prebid_mobile calls. initSync() reports SUCCEEDED on the main Looper once ManagersResolver was
// prepared with a context, and FAILED otherwise.
package org.prebid.mobile.rendering.sdk

import android.content.Context
import org.prebid.mobile.api.data.InitializationStatus
import standin.ads.onMain

object ManagersResolver {
    internal var context: Context? = null
        private set

    fun getInstance() = this

    fun prepare(context: Context) {
        this.context = context.applicationContext
    }
}

fun interface SdkInitializationListener {
    fun onInitializationComplete(status: InitializationStatus)
}

object SdkInitializer {
    /**
     * The context argument is ignored; only an earlier prepare() decides the status.
     */
    fun initSync(context: Context, listener: SdkInitializationListener) = onMain {
        listener.onInitializationComplete(
            if (ManagersResolver.context != null) InitializationStatus.SUCCEEDED else InitializationStatus.FAILED
        )
    }
}
