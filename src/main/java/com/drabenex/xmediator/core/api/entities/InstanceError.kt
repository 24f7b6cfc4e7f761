/*
 * Models the ways a single instance can fail as a sealed set of cases. Each case gives either a
 * fixed message or one built from its fields, and toString returns that message, so logging an
 * error prints its text.
 */
package com.drabenex.xmediator.core.api.entities

sealed class InstanceError {

    abstract val message: String

    override fun toString() = message

    data class LoadFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null,
    ) : InstanceError() {
        /**
         * Appends only the parts that are non-null, in order; with adapterCode 3 and only reason
         * "x", the message is "Load failed. Adapter code 3. Reason: x.".
         */
        override val message = buildString {
            append("Load failed.")
            adapterCode?.let { append(" Adapter code $it.") }
            errorName?.let { append(" Adapter error name $it.") }
            reason?.let { append(" Reason: $it.") }
        }
    }

    object InitializationFailed : InstanceError() {
        override val message = "Initialization failed."
    }

    object InvalidClassname : InstanceError() {
        override val message = "Invalid classname."
    }

    /**
     * Not a data class, so two instances with the same key are not equal.
     */
    class InvalidConfiguration(val key: String) : InstanceError() {
        override val message = "Invalid or missing configuration param: '$key'."
    }

    object ReinitializationUnsupported : InstanceError() {
        override val message = "Reinitialization unsupported."
    }

    object Unexpected : InstanceError() {
        override val message = "Unexpected error."
    }

    object InitTimeout : InstanceError() {
        override val message = "Init timeout."
    }

    object Timeout : InstanceError() {
        override val message = "Load timeout."
    }

    object UnsupportedType : InstanceError() {
        override val message = "Unsupported ad type."
    }

    data class Skipped(val reason: String) : InstanceError() {
        override val message = "Skipped $reason."
    }
}
