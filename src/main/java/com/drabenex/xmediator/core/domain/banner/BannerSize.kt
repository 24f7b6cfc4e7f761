/*
 * Maps each public Banner.Size to one of three fixed singletons kept for adapters; the private
 * constructor allows no other instances.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

@Deprecated("Used only to maintain backwards compatibility with adapters.")
abstract class BannerSize private constructor(val width: Int, val height: Int) {

    object Phone : BannerSize(320, 50)
    object Tablet : BannerSize(728, 90)
    object Mrec : BannerSize(300, 250)

    companion object {

        /**
         * There is no else branch, so a new Banner.Size value fails to compile until it is mapped
         * here.
         */
        fun from(bannerSize: Banner.Size): BannerSize =
            when (bannerSize) {
                Banner.Size.Phone -> Phone
                Banner.Size.Tablet -> Tablet
                Banner.Size.Mrec -> Mrec
            }
    }
}
