package com.drabenex.xmediator.mediation.aps.adapter.bidder

/** Size used for VAST video bid requests. */
internal object DTBVideoSize {

    /**
     * Every video request uses this fixed 640x390 size, whatever the placement.
     */
    const val WIDTH = 640
    const val HEIGHT = 390

}
