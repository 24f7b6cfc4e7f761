/*
 * Flattens a UserProperties into a plain key/value map: the user id under APP_USER_ID only when it
 * is neither null nor blank, followed by every custom property.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.UserProperties

internal class UserPropertiesDto private constructor() {

    internal companion object {
        internal fun from(userProperties: UserProperties): Map<String, Any?> = buildMap {
            if (!userProperties.userId.isNullOrBlank()) {
                put(APP_USER_ID, userProperties.userId)
            }
            // Custom entries are added after the id, so a custom key equal to APP_USER_ID replaces
            // the user id.
            putAll(userProperties.customProperties.all)
        }
    }
}
