/*
 * Turns a class name into a ready InitializableNetwork by loading the class and calling its
 * no-argument constructor. Every failure is logged and reported as InvalidClassname.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.InitializableNetworkProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Creates the network class the server names, through its no-arg constructor. */
internal class ReflectingInitializableNetworkProvider : InitializableNetworkProvider {

    override fun get(adapterClassName: String): Either<AdapterLoadError, InitializableNetwork> = try {
        // getDeclaredConstructor finds a no-argument constructor of any visibility, and
        // newInstance fails if it cannot be accessed. A class that is not an InitializableNetwork
        // fails at the cast.
        val network = Class.forName(adapterClassName).getDeclaredConstructor().newInstance() as InitializableNetwork
        success(network)
    } catch (e: Throwable) {
        XMediatorLogger.warning(Category.default) { "Cannot create network $adapterClassName: $e" }
        error(AdapterLoadError.InvalidClassname)
    }
}
