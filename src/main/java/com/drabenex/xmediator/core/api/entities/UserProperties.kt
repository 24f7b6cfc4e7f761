/*
 * Carries an optional user id and custom properties, which default to a new CustomProperties
 * instance.
 */
package com.drabenex.xmediator.core.api.entities

class UserProperties(
    val userId: String? = null,
    val customProperties: CustomProperties = CustomProperties(),
) {
    override fun toString(): String {
        return "[userId = $userId, customProperties = $customProperties]"
    }
}
