/*
 * Fetches the initialization response from the API and applies its side effects before returning
 * it. The toggles from the API result are stored globally and logged, may clear or feed the remote
 * logger, and the names of the bidding partners are saved to the prebid partners repository.
 * handleRequest wraps the whole block, so the caller receives an Either of HttpError or
 * InitResponse.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.InitializationRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.logger.LoggerRepository
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class InitializationRepositoryDefault(
    private val api: InitializationApi,
    private val loggerRepository: LoggerRepository,
    private val prebidPartnerRepository: PrebidPartnersRepository
) : InitializationRepository {

    override suspend fun find(initializationRequest: InitializationRequest): Either<HttpError, InitResponse> =
        handleRequest {
            val requestDto = InitializationRequestDTO.from(initializationRequest)

            api.find(requestDto).run {
                XMediatorToggles.setInternalToggles(toggles)
                logToggles()

                // The reset check runs before the enable check, so when both toggles are present
                // the logger is cleared first and then saved with the current toggles.
                if (toggles.contains("xmediator_x3m_remote_logging_reset")) {
                    loggerRepository.clear()
                }

                if (toggles.contains("xmediator_x3m_remote_logging_enabled")) {
                    loggerRepository.save(toggles)
                }

                toInitResponse().also { response ->
                    savePrebidParnersName(response)
                }
            }
        }

    private fun logToggles() {
        XMediatorLogger.debug(Category.init) {
            "Toggles: ${XMediatorToggles.all}"
        }
    }

    /**
     * Keeps only partners in client or server bidding mode, in response order; for example,
     * partners A (CLIENT_BIDDING), B (another mode) and C (SERVER_BIDDING) save the list [A, C].
     */
    private fun savePrebidParnersName(initResponse: InitResponse) {
        val prebidPartnersName = initResponse.partners.filter {
            it.mode == PartnerMode.CLIENT_BIDDING || it.mode == PartnerMode.SERVER_BIDDING
        }.map {
            it.name
        }
        prebidPartnerRepository.save(prebidPartnersName)
    }
}
