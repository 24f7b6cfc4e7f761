/*
 * Health tracker that is set up with a repository and exposes report entries.
 */
package com.drabenex.xmediator.healthcheck.domain

interface Tracker {

    val report: Map<String, Any>

    suspend fun initialize(healthCheckRepository: HealthCheckRepository)
}
