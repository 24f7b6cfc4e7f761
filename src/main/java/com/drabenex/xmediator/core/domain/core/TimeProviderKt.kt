/*
 * Converts a provider's milliseconds to whole seconds, dropping any remainder.
 */
@file:JvmName("TimeProviderKt")

package com.drabenex.xmediator.core.domain.core

fun TimeProvider.nowInSeconds(): Long = nowInMilliseconds() / 1000L
