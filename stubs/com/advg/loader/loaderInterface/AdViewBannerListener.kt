// Stand-in for the AdView SDK's banner listener (com.advg.loader.loaderInterface), which no registry serves.
package com.advg.loader.loaderInterface

interface AdViewBannerListener {
    fun onAdReceived()
    fun onAdFailedReceived(error: String)
    fun onAdDisplayed()
    fun onAdReady()
    fun onAdClicked()
    fun onAdClosed()
}
