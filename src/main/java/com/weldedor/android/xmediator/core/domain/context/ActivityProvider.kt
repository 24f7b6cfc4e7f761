/*
 * Supplies the current Activity, or null when none is available.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

internal interface ActivityProvider {
    fun provide(): Activity?
}
