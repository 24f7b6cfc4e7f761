/*
 * Two suspend steps: start local logging, then adjust it from an InitResponse.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse

internal interface LocalLogsService {

    suspend fun init()

    suspend fun update(initResponse: InitResponse)
}
