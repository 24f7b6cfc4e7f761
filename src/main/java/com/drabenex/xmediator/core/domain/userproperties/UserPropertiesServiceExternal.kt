/*
 * Keeps user properties in memory, where each update replaces the whole object and reads return
 * the last one stored.
 */
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties

internal class UserPropertiesServiceExternal : UserPropertiesService {
    /**
     * Starts as a default UserProperties, so a read before any update still returns a value.
     */
    private var userProperties = UserProperties()
    override fun update(userProperties: UserProperties) {
        this.userProperties = userProperties
    }

    override suspend fun getAllProperties(): UserProperties {
        return userProperties
    }
}
