package com.drabenex.xmediator.mediation.fairbid.adapter

/** The one RewardedManagerImp that holds FairBid's rewarded listener for the process. */
object RewardedManager : RewardedManagerImp()
