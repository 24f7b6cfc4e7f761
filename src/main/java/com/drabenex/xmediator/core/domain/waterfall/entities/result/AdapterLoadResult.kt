/*
 * Records the outcome of one adapter load, either success or failure, with its latency and
 * waterfall configuration, and turns it into an InternalInstanceResult report. Each variant has
 * two conversions: one takes a configuration argument, and the V2 form uses the config stored in
 * the result. Both build instance information from a configuration and convert the latency to a
 * kotlin.time Duration.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal sealed class AdapterLoadResult {

    data class Success(
        val latency: Duration,
        val adapter: Loadable,
        val creativeId: String?,
        val config: WaterfallAdapterConfiguration,
    ) : AdapterLoadResult() {

        /**
         * The instance information comes from the passed configuration, not the stored config, so
         * a caller can report this load under a different configuration.
         */
        internal fun toSuccessReport(config: WaterfallAdapterConfiguration) =
            InternalInstanceResult.Success(
                information = config.toInstanceInformation(),
                latency = latency.toKotlinDuration(),
                creativeId = creativeId
            )

        /**
         * Reports against the config captured when the result was created.
         */
        internal fun toSuccessReportV2() = InternalInstanceResult.Success(
            information = config.toInstanceInformation(),
            latency = latency.toKotlinDuration(),
            creativeId = creativeId
        )
    }

    data class Failure(
        val latency: Duration,
        val adapterLoadError: AdapterLoadError,
        val config: WaterfallAdapterConfiguration,
    ) : AdapterLoadResult() {

        /**
         * The adapter error is mapped with toInstanceError, and the information is taken from the
         * argument rather than the stored config.
         */
        internal fun toFailureReport(
            config: WaterfallAdapterConfiguration
        ) = InternalInstanceResult.Failure(
            information = config.toInstanceInformation(),
            latency = latency.toKotlinDuration(),
            error = adapterLoadError.toInstanceError()
        )

        /**
         * Same mapping as toFailureReport, but it uses the stored config.
         */
        internal fun toFailureReportV2() = InternalInstanceResult.Failure(
            information = config.toInstanceInformation(),
            latency = latency.toKotlinDuration(),
            error = adapterLoadError.toInstanceError()
        )
    }
}
