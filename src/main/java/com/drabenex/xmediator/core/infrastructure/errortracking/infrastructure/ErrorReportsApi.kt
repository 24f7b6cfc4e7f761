/*
 * Declares the Retrofit endpoint that POSTs one ErrorReportDto as the request body to
 * xmediator/error and returns the raw Response.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ErrorReportsApi {

    @POST("xmediator/error")
    suspend fun report(@Body errorReport: ErrorReportDto): Response<Unit>
}
