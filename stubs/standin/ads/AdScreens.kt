// Shared part of the ad-network stand-ins in stubs/ (Tappx, HyprMX, Amazon APS, AdView, Prebid Mobile): stands in
// for the rendering and threading those SDKs do inside: main-Looper callbacks, a banner creative, a full-screen ad.
package standin.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/** Content description of the close control of a full-screen ad. */
const val CLOSE = "close"

internal fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** Fills [banner] with a creative showing [label], at least [widthDp] x [heightDp]; a tap calls [onClick]. */
internal fun renderBanner(banner: FrameLayout, label: String, widthDp: Int, heightDp: Int, onClick: () -> Unit) {
    val density = banner.resources.displayMetrics.density
    banner.removeAllViews()
    banner.minimumWidth = (widthDp * density).toInt()
    banner.minimumHeight = (heightDp * density).toInt()
    banner.addView(TextView(banner.context).apply { text = label; gravity = Gravity.CENTER })
    banner.setOnClickListener { onClick() }
}

/** Calls [block] once, as soon as [view] is (or gets) attached to a window. */
internal fun onFirstAttach(view: View, block: () -> Unit) {
    if (view.isAttachedToWindow) return block()
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            block()
        }

        override fun onViewDetachedFromWindow(v: View) = Unit
    })
}

/**
 * A full-screen ad showing [label]. A tap on it calls [onClick]; its close control (content description [CLOSE])
 * takes it off the screen and calls [onClose].
 */
internal fun fullScreenAd(context: Context, label: String, onClick: () -> Unit, onClose: () -> Unit): FrameLayout {
    val screen = FrameLayout(context)
    screen.setBackgroundColor(Color.BLACK)
    screen.addView(TextView(context).apply { text = label; setTextColor(Color.WHITE); gravity = Gravity.CENTER })
    screen.setOnClickListener { onClick() }
    val close = TextView(context).apply { text = "X"; contentDescription = CLOSE; setTextColor(Color.WHITE) }
    close.setOnClickListener {
        (screen.parent as? ViewGroup)?.let {
            it.removeView(screen)
            onClose()
        }
    }
    screen.addView(close, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
    return screen
}

/** Puts [screen] over this activity's content, filling it. */
internal fun Activity.showFullScreen(screen: View) = addContentView(screen, ViewGroup.LayoutParams(-1, -1))

/** The resumed activity, for the SDKs whose show() takes none: read from ActivityThread's activity records. */
internal fun currentActivity(): Activity? = runCatching {
    val thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null)
    (thread.field("mActivities") as Map<*, *>).values.filterNotNull()
        .filter { it.field("paused") == false }
        .mapNotNull { it.field("activity") as? Activity }
        .firstOrNull { !it.isFinishing && !it.isDestroyed }
}.getOrNull()

private fun Any.field(name: String): Any? =
    javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
