/*
 * Holds an instance's id, name, classname and ecpm, compared by value.
 */
package com.drabenex.xmediator.core.api.entities

data class InstanceInformation(val id: String, val name: String, val classname: String, val ecpm: Float)
