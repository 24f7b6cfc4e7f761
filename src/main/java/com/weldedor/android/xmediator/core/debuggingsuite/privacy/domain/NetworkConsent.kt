/*
 * One network entry in the consent lists, with a vendor id that may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

internal class NetworkConsent(
    val id: String,
    val vendorId: Int?,
    val name: String
)
