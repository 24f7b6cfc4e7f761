/*
 * An ImageView that loads a URL through the injected ImageDownloader and shows each bitmap its
 * flow emits, or a not-supported drawable when the flow emits null. Only the latest load is
 * tracked in job. A new URL, detaching from the window or onViewRecycled cancels it, so an old
 * download cannot draw into a reused view.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ImageView(context, attrs, defStyleAttr, defStyleRes) {

    private val imageDownloader: ImageDownloader = DIComponent.imageDownloader
    private var job: Job? = null

    init {
        addOnAttachStateChangeListener(
            object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // no-op
                }

                // Cancelling on detach stops collection from touching a view that is no longer on
                // screen.
                override fun onViewDetachedFromWindow(v: View) {
                    cancelPendingJobs()
                }
            })
    }

    fun setImageUrl(url: String) {
        cancelPendingJobs()
        // Clearing first keeps a recycled view from showing its previous image while the new one
        // loads.
        setImageDrawable(null)
        job = coroutineScope.launch {
            imageDownloader.getImage(url).collect {
                // Every emission replaces what is shown, so a later null swaps a loaded bitmap for
                // the placeholder.
                it?.run { setImageBitmap(it) }
                    ?: run { setImageResource(R.drawable.com_weldedor_drawable_baseline_image_not_supported) }
            }
        }
    }

    fun onViewRecycled() = cancelPendingJobs()

    private fun cancelPendingJobs() {
        job?.cancel()
        job = null
    }

    /**
     * The main dispatcher lets collect call the ImageView setters directly.
     */
    private val coroutineScope = CoroutineScope(CoroutineDispatchers().main)
}
