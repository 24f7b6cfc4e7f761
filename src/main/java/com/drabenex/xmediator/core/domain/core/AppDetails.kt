/*
 * Holds the app's identifying key, platform, bundle and version data, with adapter versions
 * defaulting to empty.
 */
package com.drabenex.xmediator.core.domain.core

data class AppDetails(
    val appKey: String,
    val platform: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val clientVersion: String?,
    val adapterVersions: Map<String, String> = mapOf(),
)
