/*
 * Builds a container view, swaps content in through inflate, and releases it on destroy.
 */
package com.drabenex.xmediator.core.domain.banner

import android.view.View
import android.view.ViewGroup

internal interface EmbeddableInflater {
    val view: ViewGroup?
    val viewable: Viewable?
    fun inflate(view: View)
    fun destroy()
}
