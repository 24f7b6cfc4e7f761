/*
 * Builds an error report body from the state held by a SendErrors instance plus one ErrorReport,
 * then posts it through errorReportsApi. The class is a suspend function type, so callers invoke
 * it like a lambda and get the raw Retrofit Response back. The body is built once per invocation,
 * before any network call. Because the retry lambda captures that body, every retry resends the
 * same snapshot and does not rebuild it.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDTO
import com.drabenex.xmediator.core.infrastructure.dto.ConsentInformationDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.LifetimeScopeDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.toAppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfoDto
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorDetailsDto
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportDto
import com.drabenex.xmediator.core.utils.XMediatorToggles

import retrofit2.Response

// Builds the error report payload and sends it, retrying when the toggle is enabled.
internal class SendErrorsNotifyErrorClosure2x1(
    private val sendErrors: SendErrors,
    private val errorReport: ErrorReport
) : suspend () -> Response<Unit> {
    override suspend fun invoke(): Response<Unit> {
        // Arguments are positional and must follow ErrorReportDto's constructor order. Session ID,
        // app and SDK info, status, user properties, test and verbose flags, device, error
        // details, consent and lifetime stats are all read at invocation time.
        val body = ErrorReportDto(
            sendErrors.sessionParamsRepository.getSessionId(),
            sendErrors.appDetails.toAppInfoDto(),
            sendErrors.appDetails.toSdkInfoDto(),
            AppStatusDTO.from(sendErrors.appStatusProvider.get()),
            UserPropertiesDto.from(sendErrors.userPropertiesService.getAllProperties()),
            sendErrors.test,
            sendErrors.verbose,
            DeviceDTO.from(sendErrors.deviceProvider.get()),
            ErrorDetailsDto.from(errorReport),
            ConsentInformationDto.from(sendErrors.consentRepository.get()),
            LifetimeScopeDto.from(sendErrors.globalStatsReporter.generateReport().lifetimeStatsReport)
        )
        return if (XMediatorToggles.isSendReportsRetryEnabled) {
            // Passes 3 to sendErrors.retry, which repeats the same report call with the
            // already-built body.
            sendErrors.retry(3) { sendErrors.errorReportsApi.report(body) }
        } else {
            sendErrors.errorReportsApi.report(body)
        }
    }
}
