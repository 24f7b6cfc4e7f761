/*
 * Creates the rewarded Loadable for one waterfall instance by forwarding the instance's params,
 * the application and the weak activity reference to the mediation network wrapper.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

import java.lang.ref.WeakReference

/**
 * Returns the wrapper's Either as is, so an adapter creation error reaches the caller unchanged.
 * It holds no fields, so one object can be reused for every instance.
 */
internal class RewardedLoadableFactory : LoadableFactory {
    override suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        return mediationNetworkWrapper.createRewardedAdapter(
            config.params,
            application,
            activityWeakReference
        )
    }
}
