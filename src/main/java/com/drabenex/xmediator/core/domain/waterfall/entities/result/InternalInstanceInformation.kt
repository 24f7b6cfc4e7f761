/*
 * Describes one waterfall instance: its identifiers, class name, eCPM and optional notification
 * parameters.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class InternalInstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val notifyParams: Map<String, Any>?
)
