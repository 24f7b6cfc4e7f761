/*
 * Defines the top-level JSON body for one error report. It combines session, app, SDK, device,
 * consent and lifetime-scope data with the ErrorDetailsDto built from the report, and Gson writes
 * each field under its SerializedName key.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.dto.AppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDTO
import com.drabenex.xmediator.core.infrastructure.dto.ConsentInformationDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.LifetimeScopeDto
import com.drabenex.xmediator.core.infrastructure.dto.SdkInfoDto
import com.google.gson.annotations.SerializedName

/**
 * appStatus, device and lifetimeScope are nullable, and Gson leaves out null fields by default, so
 * those keys may be missing. errorDetails and consentInformation are non-null, so they always
 * appear.
 */
internal class ErrorReportDto constructor(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("app")
    val app: AppInfoDto,
    @SerializedName("sdk")
    val sdk: SdkInfoDto,
    @SerializedName("app_status")
    val appStatus: AppStatusDTO?,
    @SerializedName("user_properties")
    val userProperties: Map<String, Any?>,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("device")
    val device: DeviceDTO?,
    @SerializedName("error_details")
    val errorDetails: ErrorDetailsDto,
    @SerializedName("consent")
    val consentInformation: ConsentInformationDto,
    @SerializedName("lts")
    val lifetimeScope: LifetimeScopeDto?,
)
