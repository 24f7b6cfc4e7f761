/*
 * Lets a network adapter report whether its SDK is initialized and initialize it; each call
 * returns an Either carrying AdapterLoadError on failure.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

interface InitializableNetwork {
    suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean>

    suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit>
}

/**
 * Returns the adapter as T when it implements T, else null; reified keeps T at runtime, so the as?
 * check is a real type check.
 */
internal inline fun <reified T> InitializableNetwork.metatype(): T? = this as? T
