/*
 * Tracker that also accepts external properties after it is created.
 */
package com.drabenex.xmediator.healthcheck.domain

interface ExternalTracker : Tracker {

    fun addExternalProperty(externalProperty: ExternalProperty)
}
