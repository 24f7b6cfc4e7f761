// Stand-in for com.google.android.gms.ads.AdError, LoadAdError and AdInspectorError (Google Mobile Ads v20+),
// which no registry serves.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdInspectorError(code: Int, message: String) : AdError(code, message)
