/*
 * Key and optional value supplied from outside and forwarded to trackers.
 */
package com.drabenex.xmediator.healthcheck.domain

data class ExternalProperty(val key: String, val value: String?)
