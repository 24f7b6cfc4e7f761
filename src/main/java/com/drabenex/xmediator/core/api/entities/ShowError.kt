/*
 * Lists the reasons an ad show can fail, each with a fixed or built message; four are singletons
 * and only ShowFailed carries adapter details.
 */
package com.drabenex.xmediator.core.api.entities

sealed class ShowError {
    abstract val message: String

    object NotRequested : ShowError() {
        override val message: String = "Not requested."
    }

    object NoLongerAvailable : ShowError() {
        override val message: String = "No longer available."
    }

    object Loading : ShowError() {
        override val message: String = "Is loading."
    }

    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
    ) : ShowError() {
        override val message: String
            get() {
                // Each optional part is appended only when non-null, so code 3 with no name gives
                // "Show failed. Adapter code 3."
                val errorMessageBuilder = StringBuilder()
                errorMessageBuilder.append("Show failed.")
                if (adapterCode != null) {
                    errorMessageBuilder.append(" Adapter code $adapterCode.")
                }
                if (errorName != null) {
                    errorMessageBuilder.append(" Adapter error name $errorName.")
                }
                return errorMessageBuilder.toString()
            }
    }

    object AlreadyUsed : ShowError() {
        override val message: String = "Already used."
    }

    /**
     * Subtypes print their message, but ShowFailed, being a data class, generates its own toString
     * instead.
     */
    override fun toString(): String {
        return message
    }
}
