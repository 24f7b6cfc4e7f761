/*
 * Distinct type over a String, kept unboxed where the JVM allows.
 */
package com.drabenex.xmediator.core.domain.consent

@JvmInline
value class EconomicArea(val value: String)
