/*
 * Describes what a consent management platform integration offers: consent gathering, consent info
 * updates, the privacy form, reset, and its own name and version. Activities arrive as a
 * WeakReference, so the provider does not keep one alive, and results use Either with CMPError.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

interface CMPProvider {

    fun canRequestAds(activityWeakReference: WeakReference<Activity>, application: Application): Boolean

    suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit>

    fun getCMPName(): String

    fun getCMPVersion(): String

    fun isPrivacyFormAvailable(context: Context): Boolean

    /**
     * Returns a CompletableDeferred instead of suspending, so the caller decides when to await it.
     */
    fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>>

    fun reset(context: Context)

    suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit>
}
