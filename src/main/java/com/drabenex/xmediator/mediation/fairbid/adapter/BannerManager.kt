package com.drabenex.xmediator.mediation.fairbid.adapter

/** The one BannerManagerImp that holds FairBid's banner listener for the process. */
object BannerManager : BannerManagerImp()
