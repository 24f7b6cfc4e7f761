/*
 * Declares user property storage as a non-suspending update paired with a suspending read of all
 * properties.
 */
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties

internal interface UserPropertiesService {
    fun update(userProperties: UserProperties)

    suspend fun getAllProperties(): UserProperties
}
