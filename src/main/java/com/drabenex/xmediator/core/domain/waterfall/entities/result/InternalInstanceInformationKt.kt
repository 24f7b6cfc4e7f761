/*
 * Converts internal instance information into the public InstanceInformation, copying id, name,
 * classname and ecpm and leaving notifyParams out.
 */
@file:JvmName("InternalInstanceInformationKt")

package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceInformation

internal fun InternalInstanceInformation.toPublic() = InstanceInformation(
    id = id,
    name = name,
    classname = classname,
    ecpm = ecpm
)
