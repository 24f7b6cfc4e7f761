/*
 * Builds, on demand, the start log message listing the placement ID of every placement
 * configuration.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration

internal class AdBufferServiceDefaultStartClosure(private val bufferConfiguration: BufferConfiguration) :
    () -> String {
    override fun invoke(): String {
        return "Init for ${bufferConfiguration.placementsConfigurations.map { it.placement.placementId }}"
    }
}
