/*
 * Builds the default user properties service by handing it the external user properties service
 * that DIComponent exposes.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesServiceDefault

internal object DIComponentUserPropertiesServiceClosure2 : () -> UserPropertiesServiceDefault {

    override fun invoke() = UserPropertiesServiceDefault(DIComponent.userPropertiesServiceExternal)
}
