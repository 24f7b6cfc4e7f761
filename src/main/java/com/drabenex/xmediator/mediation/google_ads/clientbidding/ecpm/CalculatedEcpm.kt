/*
 * Immutable pair of a currency string and a Float eCPM value.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.ecpm

internal data class CalculatedEcpm(val currency: String, val value: Float)
