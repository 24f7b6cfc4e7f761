/*
 * Defines the load failures an adapter can report, each with a numeric code and a name, and maps
 * them to InstanceError. Most cases are singletons, while RequestFailed and Skipped carry details
 * that pass through to the InstanceError.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

sealed class AdapterLoadError(val code: Int, val message: String) {

    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null
    ) : AdapterLoadError(1, "RequestFailed") {
        /**
         * Data classes generate their own toString, so this override keeps the detail fields in
         * the output. For example, RequestFailed(adapterCode = 3) prints "RequestFailed
         * {adapterCode: 3, errorName: null, reason: null}".
         */
        override fun toString(): String {
            return "$message {adapterCode: $adapterCode, errorName: $errorName, reason: $reason}"
        }
    }

    /**
     * InitTimeout and Timeout share code 2, so only the type or the message tells them apart.
     */
    object InitTimeout : AdapterLoadError(2, "InitTimeout")

    object Timeout : AdapterLoadError(2, "Timeout")

    object Initialization : AdapterLoadError(3, "Initialization")

    object InvalidConfiguration : AdapterLoadError(4, "InvalidConfiguration")

    object InvalidClassname : AdapterLoadError(5, "InvalidClassname")

    object ReInitialization : AdapterLoadError(6, "ReInitialization")

    object UnsupportedType : AdapterLoadError(7, "UnsupportedType")

    class Skipped(val reason: String) : AdapterLoadError(8, "Skipped")

    object Unexpected : AdapterLoadError(9, "Unexpected")

    override fun toString(): String {
        return this.message
    }
}

/**
 * The when is an expression over a sealed class, so it must cover every case, and adding a case
 * stops compilation until it is mapped here.
 */
fun AdapterLoadError.toInstanceError(): InstanceError =
    when (this) {
        is AdapterLoadError.RequestFailed ->
            InstanceError.LoadFailed(adapterCode, errorName, reason)

        AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
        AdapterLoadError.Timeout -> InstanceError.Timeout
        AdapterLoadError.Initialization -> InstanceError.InitializationFailed
        AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("")
        AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
        AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
        AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
        is AdapterLoadError.Skipped -> InstanceError.Skipped(reason)
        AdapterLoadError.Unexpected -> InstanceError.Unexpected
    }
