/*
 * Models an HTTP failure as either a fixed socket-timeout case or an unexpected case carrying its
 * own message.
 */
package com.drabenex.xmediator.core.domain.core

@Deprecated( "Used only for backwards compatibility with PrebidMobile")
sealed class HttpError {
    abstract val message: String

    object SocketTimeout: HttpError() {
        override val message: String = "SocketTimeout"
    }

    data class Unexpected(override val message: String): HttpError()
}
