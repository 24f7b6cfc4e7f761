// Stand-in for com.google.android.gms.ads.OnAdInspectorClosedListener (Google Mobile Ads v20+), which no registry
// serves. DeveloperSettingsScreen reaches it by reflection (method onAdInspectorClosed).
package com.google.android.gms.ads

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}
