/*
 * Joins stack frames, each via toString, into one '|'-separated line.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

internal fun Array<StackTraceElement>.toSingleLineString(): String =
    joinToString(separator = "|")
