/*
 * Forwards both calls unchanged to the UserPropertiesService given at construction, keeping no
 * state of its own, so reads return whatever that wrapped service last stored.
 */
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties

internal class UserPropertiesServiceDefault(
    private val userPropertiesServiceExternal: UserPropertiesService
) : UserPropertiesService {
    override fun update(userProperties: UserProperties) {
        userPropertiesServiceExternal.update(userProperties)
    }

    override suspend fun getAllProperties(): UserProperties {
        return userPropertiesServiceExternal.getAllProperties()
    }
}
