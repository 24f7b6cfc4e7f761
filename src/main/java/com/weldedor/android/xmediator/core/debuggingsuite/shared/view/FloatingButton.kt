/*
 * Shows a temporary launch button on the right edge of an activity's root view, except in the
 * debugging suite's own activities. A flag shared by every instance blocks new buttons while one
 * is on screen. Tapping the button calls onClick and removes it. Otherwise it slides out after
 * five seconds and is then removed. Removal clears the flag so the next showIn can add a button.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.drabenex.xmediator.core.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class FloatingButton {

    /**
     * Delays and animators run on the main thread, which view changes require.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    internal fun showIn(activity: Activity, onClick: () -> Unit) {
        if (isADebuggingSuiteActivity(activity)) {
            return
        }
        // The flag is set before the view is added, so later calls return early until removeView
        // clears it.
        if (isExecuting.get()) {
            return
        }
        isExecuting.set(true)
        // Takes the root of the content view, so the button sits above the whole activity layout.
        val viewGroup = (activity.findViewById<ViewGroup>(android.R.id.content).rootView) as ViewGroup
        val actionView = LayoutInflater.from(activity)
            .inflate(R.layout.com_weldedor_layout_button_debugger_launch, viewGroup, false)
        actionView.setOnClickListener {
            onClick.invoke()
            removeView(viewGroup, actionView)
        }
        actionView.visibility = View.INVISIBLE
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        // The margin pushes the vertically centred button down by a quarter of the root height, so
        // 2000 px gives 500 px. The height is 0 if the root has not been laid out yet.
        params.topMargin = viewGroup.height / 4
        viewGroup.addView(actionView, params)
        actionView.visibility = View.VISIBLE
        runCloseTimeOut(viewGroup, actionView)
    }

    /**
     * Slides the view in from 88 dp right of its place over 300 ms, makes it visible when the
     * animation starts, and starts the close timeout when it ends.
     */
    private fun animate(view: View, activity: Activity, viewGroup: ViewGroup) {
        coroutineScope.launch {
            val animator = ObjectAnimator.ofFloat(
                view,
                "translationX",
                dpToPx(activity, 88),
                0f
            )
            animator.duration = ANIMATION_DURATION
            animator.interpolator = DecelerateInterpolator()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    view.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    runCloseTimeOut(viewGroup, view)
                }
            })
            animator.start()
        }
    }

    private fun isADebuggingSuiteActivity(activity: Activity) =
        activity.javaClass.name.startsWith("com.weldedor.android.xmediator.core.debuggingsuite")

    /**
     * After 5000 ms the view slides right by its own width over 300 ms, accelerating, and is then
     * removed.
     */
    private fun runCloseTimeOut(viewGroup: ViewGroup, view: View) {
        coroutineScope.launch {
            delay(CLOSE_WIDGET_TIMEOUT)
            val animator = ObjectAnimator.ofFloat(
                view,
                "translationX",
                0f,
                view.width.toFloat()
            )
            animator.duration = ANIMATION_DURATION
            animator.interpolator = AccelerateInterpolator()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(viewGroup, view)
                }
            })
            animator.start()
        }
    }

    private fun removeView(viewGroup: ViewGroup, view: View) {
        // A button already removed (tapped) leaves the flag to the button shown since
        if (view.parent == null) return
        viewGroup.removeView(view)
        // Clearing only after a real removal stops a stale timeout from releasing the flag held by
        // a newer button.
        isExecuting.set(false)
    }

    /**
     * Rounds to whole pixels, so 88 dp at density 2.75 gives 242 px.
     */
    private fun dpToPx(activity: Activity, dp: Int): Float =
        (dp * activity.resources.displayMetrics.density).roundToInt().toFloat()

    private companion object {
        private const val ANIMATION_DURATION = 300L
        private const val CLOSE_WIDGET_TIMEOUT = 5000L
        // Kept in the companion so that separate FloatingButton instances share the same flag.
        private val isExecuting = AtomicBoolean(false)
    }
}
