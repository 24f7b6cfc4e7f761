/*
 * Callbacks a network adapter reports while showing a full-screen ad; Fullscreen's inner listener
 * implements them and relays them onward.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

interface AdapterShowListener {
    fun onShowed()
    fun onFailedToShow(adapterShowError: AdapterShowError)
    fun onClicked()
    fun onDismissed()
    fun onNetworkImpression()
}
