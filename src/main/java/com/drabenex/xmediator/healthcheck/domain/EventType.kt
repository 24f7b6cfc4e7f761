/*
 * Kinds of health-check event that the trackers can record.
 */
package com.drabenex.xmediator.healthcheck.domain

enum class EventType {
    ANR, CRASH, CRUMB
}
