/*
 * Gson-serializable app identity payload holding key, platform, bundle id and version, all
 * non-null, under snake_case JSON names.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class AppInfoDto(
    @SerializedName("app_key")
    val appKey: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("bundle_id")
    val bundleId: String,
    @SerializedName("app_version")
    val appVersion: String,
)
