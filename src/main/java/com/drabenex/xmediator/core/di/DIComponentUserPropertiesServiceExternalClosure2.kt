/*
 * Returns a new UserPropertiesServiceExternal with no constructor arguments on each invoke.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesServiceExternal

internal object DIComponentUserPropertiesServiceExternalClosure2 : () -> UserPropertiesServiceExternal {

    override fun invoke() = UserPropertiesServiceExternal()
}
