/*
 * Keeps one banner wrapper per placement id, built by the factory and loaded as soon as it is
 * created. Later calls find that wrapper by id. Listeners are handed to the event notifier, which
 * carries the load, click and impression callbacks. create must run before load or getView for a
 * placement; if it has not, they log a warning and either do nothing or return null. Manual
 * reloads happen only while the reloading toggle is on.
 */
package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapper
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import java.util.concurrent.ConcurrentHashMap

class BannerAds internal constructor(
    private val eventNotifier: BannerEventNotifier,
    private val bannerWrapperFactory: BannerWrapperFactory
) {
    /**
     * Concurrent map keyed by placement id. create adds entries and nothing here removes them, so
     * a placement keeps its first wrapper and size.
     */
    private val ads: MutableMap<String, BannerWrapper> = ConcurrentHashMap()

    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.bannerAds) { "Called #addListener: $listener" }
        eventNotifier.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.bannerAds) { "Called #removeListener: $listener" }
        eventNotifier.removeListener(listener)
    }

    /**
     * A duplicate id only logs a warning, so a second call with a different size keeps the first
     * banner.
     */
    fun create(placementId: String, size: Banner.Size) {
        XMediatorLogger.info(Category.bannerAds) { "Creating with placementId $placementId, size: $size" }
        if (!placementIsCreated(placementId)) {
            // The wrapper starts loading before it is stored in the map.
            val bannerWrapper = bannerWrapperFactory.create(placementId, size).also {
                it.load()
            }
            ads[placementId] = bannerWrapper
        } else {
            XMediatorLogger.warning(Category.bannerAds) { "Duplicate creation of banner with placementId $placementId" }
        }
    }

    fun load(placementId: String) {
        // With the toggle off, the call is ignored without any log.
        if (XMediatorToggles.isAllowBannerReloadingEnabled) {
            XMediatorLogger.info(Category.bannerAds) { "Manual load with placementId $placementId" }
            val wrapper = ads[placementId]
            if (wrapper != null) {
                wrapper.load()
            } else {
                XMediatorLogger.warning(Category.bannerAds) { "Can't load banner with placementId $placementId that was not requested" }
            }
        }
    }

    fun getView(placementId: String): View? {
        XMediatorLogger.debug(Category.bannerAds) { "Called #getView of banner with placementId $placementId" }
        val wrapper = ads[placementId]
        return if (wrapper != null) {
            wrapper.view
        } else {
            XMediatorLogger.warning(Category.bannerAds) { "Can't get view of banner with placementId $placementId that was not requested" }
            return null
        }
    }

    private fun placementIsCreated(placementId: String): Boolean = ads.containsKey(placementId)

    /**
     * onLoaded and onClicked have empty default bodies, so an implementer only has to provide
     * onImpression.
     */
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult) {}

        fun onClicked(placementId: String) {}

        fun onImpression(placementId: String, impressionData: ImpressionData)
    }
}
