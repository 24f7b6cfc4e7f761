/*
 * Lets Tappx code call the core UUID short() under the same name.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import com.drabenex.xmediator.core.utils.short as coreShort
import java.util.UUID

internal fun UUID.short(): String = coreShort()
