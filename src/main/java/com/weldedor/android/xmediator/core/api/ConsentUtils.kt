/*
 * Static entry points that read consent strings and per-vendor consent checks from the consent
 * resolver held by DIComponent. JvmStatic lets Java callers use them without the INSTANCE field.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.di.DIComponent
import kotlin.jvm.JvmStatic

object ConsentUtils {
    @JvmStatic
    fun getTcString() = DIComponent.consentResolver.tcString

    @JvmStatic
    fun getAcString() = DIComponent.consentResolver.acString

    @JvmStatic
    fun getUsPrivacyString() = DIComponent.consentResolver.usPrivacyString

    @JvmStatic
    fun getGdprApplies() = DIComponent.consentResolver.gdprApplies

    @JvmStatic
    fun hasTcConsent(vendorId: Int) = DIComponent.consentResolver.hasTcConsent(vendorId)

    @JvmStatic
    fun hasAcConsent(vendorId: Int) = DIComponent.consentResolver.hasAcConsent(vendorId)
}
