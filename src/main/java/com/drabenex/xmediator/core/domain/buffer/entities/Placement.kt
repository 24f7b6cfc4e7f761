/*
 * Value key made of ad type and id; both fields decide equality.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class Placement(val adType: AdType, val placementId: String)
