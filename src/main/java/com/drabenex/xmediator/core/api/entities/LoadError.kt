/*
 * Describes why a whole load fails; toString returns the message, and RequestFailed puts its
 * HttpError's message into its own text.
 */
package com.drabenex.xmediator.core.api.entities

sealed class LoadError {

    abstract val message: String

    override fun toString() = message

    data class RequestFailed(val httpError: HttpError) : LoadError() {
        override val message = "Request failed. Http error: ${httpError.message}"
    }

    object NoFill : LoadError() {
        override val message = "Request no fill."
    }

    object AlreadyUsed : LoadError() {
        override val message = "Already used."
    }
}
