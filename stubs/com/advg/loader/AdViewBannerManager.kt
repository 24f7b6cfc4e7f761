// Stand-in for the AdView SDK's banner loader (com.advg.loader.AdViewBannerManager), which no registry serves: the
// members mediation/adview calls. Construction starts a load that runs on the main Looper: with a usable app id
// and position id (neither blank) it renders a creative of the size into adViewLayout and reports onAdReceived,
// then onAdDisplayed once the layout is on screen; otherwise it reports onAdFailedReceived.
package com.advg.loader

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.advg.loader.loaderInterface.AdViewBannerListener
import standin.ads.onFirstAttach
import standin.ads.onMain
import standin.ads.renderBanner

class AdViewBannerManager(
    context: Context,
    private val appId: String,
    private val posId: String,
    private val size: Int,
    closeable: Boolean,
) {
    companion object {
        const val BANNER_AUTO_FILL = 0
        const val BANNER_728X90 = 1
        const val BANNER_MREC = 2
    }

    private val layout = FrameLayout(context)
    private var listener: AdViewBannerListener? = null
    private var log = false

    val adViewLayout: View
        get() = layout

    init {
        onMain { load() }
    }

    fun setOnAdViewListener(listener: AdViewBannerListener) {
        this.listener = listener
    }

    // One creative per manager here: there is no refresh to schedule.
    fun setRefreshTime(seconds: Int) = Unit

    fun setLog(log: Boolean) {
        this.log = log
    }

    private fun load() {
        if (log) Log.d("AdView", "banner load app $appId position $posId size $size")
        val listener = listener ?: return
        if (appId.isBlank() || posId.isBlank()) return listener.onAdFailedReceived("Blank app id or position id")
        val (width, height) = when (size) {
            BANNER_728X90 -> 728 to 90
            BANNER_MREC -> 300 to 250
            else -> 320 to 50
        }
        renderBanner(layout, "AdView ad $posId", width, height) { this.listener?.onAdClicked() }
        listener.onAdReceived()
        onFirstAttach(layout) { this.listener?.onAdDisplayed() }
    }
}
