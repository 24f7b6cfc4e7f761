/*
 * Copies the three version fields of AppDetails into an SdkInfoDto; JvmName fixes the Java class
 * name.
 */
@file:JvmName("SdkInfoDtoKt")

package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails

internal fun AppDetails.toSdkInfoDto(): SdkInfoDto =
    SdkInfoDto(
        sdkVersion = sdkVersion,
        clientVersion = clientVersion,
        adapterVersions = adapterVersions
    )
