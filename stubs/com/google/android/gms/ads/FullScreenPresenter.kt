// Stand-in helper for the Google Mobile Ads v20+ stand-ins (not part of that API): shows a loaded interstitial or
// rewarded ad as a full-screen Dialog on the activity. It holds a text with the ad unit id (a click on it reports
// onAdClicked) and a "Close" button, which completes the ad (a rewarded ad earns its reward) and dismisses it.
// Any dismissal reports onAdDismissedFullScreenContent. An ad shows once: showing it again fails with AdError code 1,
// showing on a finishing activity with code 2.
package com.google.android.gms.ads

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

internal class FullScreenPresenter(
    private val adUnitId: String,
    private val callback: () -> FullScreenContentCallback?,
) {
    private var shown = false

    fun show(activity: Activity, onCompleted: () -> Unit) {
        if (shown) return fail(AdError(1, "The ad has already been shown."))
        if (activity.isFinishing) return fail(AdError(2, "The activity is finishing."))
        shown = true
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val content = TextView(activity).apply {
            text = "Ad: $adUnitId"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setOnClickListener { callback()?.onAdClicked() }
        }
        val close = Button(activity).apply {
            text = "Close"
            setOnClickListener {
                onCompleted()
                dialog.dismiss()
            }
        }
        dialog.setContentView(FrameLayout(activity).apply {
            addView(content, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(close, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        })
        dialog.setOnDismissListener { callback()?.onAdDismissedFullScreenContent() }
        dialog.show()
        callback()?.onAdShowedFullScreenContent()
        callback()?.onAdImpression()
    }

    private fun fail(error: AdError) {
        callback()?.onAdFailedToShowFullScreenContent(error)
    }
}
