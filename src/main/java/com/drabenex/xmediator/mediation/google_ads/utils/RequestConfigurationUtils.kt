/*
 * Each function copies the current MobileAds request configuration and changes one setting, so
 * settings made elsewhere are kept.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.security.MessageDigest

fun setCOPPA(isChildDirected: Boolean?) {
    // Null maps to unspecified rather than false, so an unknown audience is not declared as not
    // child-directed.
    val tag = when (isChildDirected) {
        true -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
        false -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
        null -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
    }
    MobileAds.setRequestConfiguration(
        MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(tag).build()
    )
}

// Google names a test device by the upper-case MD5 of its ANDROID_ID
fun setTestMode(isTest: Boolean, context: Context) {
    // When test mode is off, nothing is changed, including any test ids set before.
    if (!isTest) return
    // A null ANDROID_ID becomes empty text, so the digest still runs.
    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    val deviceId = MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
        .joinToString(separator = "") { "%02X".format(it) }
    // The new list replaces any test device ids set earlier.
    MobileAds.setRequestConfiguration(
        MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(listOf(deviceId)).build()
    )
}
