/*
 * Maps the domain app details onto the app info payload one field at a time.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails

internal fun AppDetails.toAppInfoDto() = AppInfoDto(
    appKey = appKey,
    platform = platform,
    bundleId = bundleId,
    appVersion = appVersion
)
