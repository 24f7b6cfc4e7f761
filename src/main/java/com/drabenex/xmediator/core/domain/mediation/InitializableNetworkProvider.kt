/*
 * Looks up the InitializableNetwork for a custom event class name, or returns an AdapterLoadError;
 * as a fun interface, it can be supplied as a lambda.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal fun interface InitializableNetworkProvider {

    operator fun get(
        adapterClassName: CustomEventClassName
    ): Either<AdapterLoadError, InitializableNetwork>
}
