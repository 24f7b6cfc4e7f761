/*
 * Models whether a view is currently shown or hidden.
 */
package com.drabenex.xmediator.core.domain.banner

internal enum class ViewVisibility {
    Shown,
    Hidden,
}
