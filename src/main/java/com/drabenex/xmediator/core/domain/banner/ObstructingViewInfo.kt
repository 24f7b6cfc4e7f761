/*
 * Mutable record of an obstructing view's class, parent class and content description.
 */
package com.drabenex.xmediator.core.domain.banner

internal data class ObstructingViewInfo(
    var className: String? = null,
    var parentClassname: String? = null,
    var contentDescription: String? = null
)
