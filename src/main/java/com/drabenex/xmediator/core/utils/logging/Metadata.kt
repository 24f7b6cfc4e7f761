/*
 * Holds a country and a user id, and renders them as the two values joined by one space.
 */
package com.drabenex.xmediator.core.utils.logging

class Metadata(private val country: String, private val userId: String) {

    override fun toString(): String = "$country $userId"
}
