package com.drabenex.xmediator.mediation.fairbid.adapter

/** The one InterstitialManagerImp that holds FairBid's interstitial listener for the process. */
object InterstitialManager : InterstitialManagerImp()
