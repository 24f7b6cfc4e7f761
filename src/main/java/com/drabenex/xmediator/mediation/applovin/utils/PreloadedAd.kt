/*
 * Holds queued AppLovin ads with a mutable flag marking the entry as in use.
 */
package com.drabenex.xmediator.mediation.applovin.utils

import com.applovin.sdk.AppLovinAd
import java.util.LinkedList

internal data class PreloadedAd(var inUse: Boolean, val queue: LinkedList<AppLovinAd>)
