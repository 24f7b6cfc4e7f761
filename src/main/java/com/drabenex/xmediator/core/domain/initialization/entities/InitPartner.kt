/*
 * Holds a partner's class name, name and parameters for initialization.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class InitPartner(
    val classname: String,
    val name: String,
    val params: Map<String, Any>
)
