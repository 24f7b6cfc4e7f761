/*
 * Names the request headers HeaderInterceptor sets: the eter set when waterfall pacing is off, the
 * x3m set when it is on.
 */
@file:JvmName("HeaderInterceptorKt")

package com.drabenex.xmediator.core.infrastructure.api.interceptors

internal const val HEADER_ETER_ORG_ID = "eter-org-id"
internal const val HEADER_ETER_APP_ID = "eter-app-id"
internal const val HEADER_PLATFORM = "eter-platform"
internal const val HEADER_CLIENT_SDK_VERSION = "eter-client-sdk-version"

internal const val HEADER_X3M_ORG_ID = "x3m-org-id"
internal const val HEADER_X3M_APP_ID = "x3m-app-id"
internal const val HEADER_X3M_PLATFORM = "x3m-platform"
internal const val HEADER_X3M_ORIGIN = "x3m-origin"
internal const val HEADER_X3M_XIFA = "x3m-xifa"
const val HEADER_X3M_USER_ID = "x3m-user-id"
const val HEADER_X3M_COUNTRY_ISO = "x3m-country-iso"
const val HEADER_X3M_SESSION_ID = "x3m-session-id"
const val HEADER_X3M_ADTYPE = "x3m-adtype"
/**
 * PacingInterceptor reads this from the outgoing request to check pacing, and from response
 * headers to start pacing for a placement.
 */
const val HEADER_X3M_PLACEMENT_ID = "x3m-placement-id"
