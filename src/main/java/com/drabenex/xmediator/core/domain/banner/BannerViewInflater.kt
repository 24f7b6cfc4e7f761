/*
 * Builds the banner's view tree: a BannerView holding one FrameLayout, sized to the banner in
 * pixels and centered horizontally, into which inflate places the ad view. destroy empties both
 * layers and drops the references, after which view is null and inflate does nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.math.roundToInt

internal class BannerViewInflater(private val context: Context, private val bannerSize: Banner.Size) : EmbeddableInflater {

    override var view: ViewGroup? = BannerView(context)
    override var viewable: Viewable? = view as? Viewable
    private var bannerFrameLayout: ViewGroup? = FrameLayout(context)

    init {
        view?.apply {
            if (XMediatorToggles.isBannerBlockDescendantsFocusabilityEnabled) {
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
            addView(bannerFrameLayout, FrameLayout.LayoutParams(
                bannerSize.width.dpToPx(),
                bannerSize.height.dpToPx()
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            })
        }
    }

    override fun inflate(view: View) {
        bannerFrameLayout?.apply {
            // Clearing first keeps the frame holding only the latest ad view.
            removeAllViews()
            addView(view)
        }
    }

    override fun destroy() {
        bannerFrameLayout?.removeAllViews()
        view?.removeAllViews()
        bannerFrameLayout = null
        view = null
    }

    /**
     * Converts dp to pixels by screen density, so 320 dp at density 2.0 gives 640 px.
     */
    private fun Int.dpToPx() = (this * context.resources.displayMetrics.density).roundToInt()
}
