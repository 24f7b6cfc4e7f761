/*
 * Hosts a banner as a FrameLayout that publishes, through beingShownFlow, whether it is attached
 * to a window and shown, and it answers on-demand viewability queries. visibilityFor measures the
 * ad view two levels down against a required pixel area, returning Hidden, Obstructed or Visible,
 * and records a covering view in obstructingViewInfo. The scratch rects are shared, and
 * calculateVisibility fills clipRect before isOverlapped reads it, so that order must hold.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.roundToLong

internal class BannerView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), Viewable {

    private var attached = false
    // Starts as Hidden because attached is still false when this runs.
    private val mutableStateFlow = MutableStateFlow(viewVisibility)
    override val beingShownFlow: StateFlow<ViewVisibility> = mutableStateFlow.asStateFlow()

    private val clipRect = Rect()
    private val childRect = Rect()
    private val intersectionRect = Rect()

    val obstructingViewInfo = ObstructingViewInfo()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        emitVisibility()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        emitVisibility()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        emitVisibility()
    }

    override fun setOnHierarchyChangeListener(listener: OnHierarchyChangeListener?) {
        super.setOnHierarchyChangeListener(listener)
        emitVisibility()
    }

    override fun visibilityFor(area: VisibleArea): BannerVisibility {
        if (viewVisibility == ViewVisibility.Hidden) {
            return BannerVisibility.Hidden
        }
        // The first child is the sized frame added by BannerViewInflater, and its first child is
        // the ad view passed to inflate.
        val view = (getChildAt(0) as? ViewGroup)?.getChildAt(0)
        return calculateVisibility(view, area)
    }

    private fun calculateVisibility(view: View?, requiredVisibility: VisibleArea): BannerVisibility =
        if (view == null || view.visibility != VISIBLE || view.parent == null) {
            BannerVisibility.Hidden
        } else if (XMediatorToggles.viewabilityObstructionDisabled) {
            BannerVisibility.Visible
        } else if (!view.getGlobalVisibleRect(clipRect)) {
            BannerVisibility.Obstructed
        } else {
            // Percentage scales the view's full size, so a value of 0.5 on a 640x100 view asks for
            // 32000 pixels; Points is used as it is.
            val area = when (requiredVisibility) {
                is VisibleArea.Percentage -> (view.area * requiredVisibility.value).roundToLong()
                is VisibleArea.Points -> requiredVisibility.value
            }
            if (clipRect.area < area) {
                BannerVisibility.Obstructed
            } else if (view.isOverlapped(area)) {
                BannerVisibility.Obstructed
            } else {
                BannerVisibility.Visible
            }
        }

    // A StateFlow drops values equal to the current one, so repeated callbacks with no change emit
    // nothing.
    private fun emitVisibility() {
        mutableStateFlow.tryEmit(viewVisibility)
    }

    private val viewVisibility
        get() = if (attached && isShown) ViewVisibility.Shown else ViewVisibility.Hidden

    private val View.area
        get() = width.toLong() * height.toLong()

    private val Rect.area
        get() = width().toLong() * height().toLong()

    // Checks the siblings after this view, which draw above it in default order, then repeats from
    // the parent up the tree until a parent is not a View. Each sibling is tested alone: with a
    // clipRect of 32000 and a 20000 overlap, 12000 pixels remain, so a 16000 requirement fails.
    private fun View.isOverlapped(minVisiblePixels: Long): Boolean {
        val thisParent = parent as? View ?: return false

        if (thisParent is ViewGroup) {
            for (i in thisParent.indexOfChild(this) + 1 until thisParent.childCount) {
                val child = thisParent.getChildAt(i)
                if (child.getGlobalVisibleRect(childRect) && child.isShown) {
                    if (intersectionRect.setIntersect(clipRect, childRect)) {
                        if (clipRect.area - intersectionRect.area < minVisiblePixels) {
                            obstructingViewInfo.className = child::class.java.name
                            obstructingViewInfo.parentClassname = child.parent?.javaClass?.name
                            obstructingViewInfo.contentDescription = child.contentDescription?.toString()
                            return true
                        }
                    }
                }
            }
            return thisParent.isOverlapped(minVisiblePixels)
        }

        return false
    }
}
