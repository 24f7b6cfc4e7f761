/*
 * Non-instantiable holder; from returns the custom properties' all map, whose values may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties

internal class CustomEventPropertiesDto private constructor() {
    companion object {

        fun from(customProperties: CustomProperties): Map<String, Any?> =
            customProperties.all
    }
}
