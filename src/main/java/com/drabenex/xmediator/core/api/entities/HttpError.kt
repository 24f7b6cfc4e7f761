/*
 * Models HTTP failures as a fixed socket timeout or an unexpected error carrying its message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class HttpError {
    abstract val message: String

    object SocketTimeout : HttpError() {
        override val message: String = "SocketTimeout"
    }

    data class Unexpected(override val message: String) : HttpError()
}
