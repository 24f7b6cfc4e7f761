/*
 * Options passed to the provider when requesting a consent info update.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.api.entities.CMPDebugSettings

class CMPParams(
    val isChildDirected: Boolean,
    val cmpDebugSettings: CMPDebugSettings? = null
)
