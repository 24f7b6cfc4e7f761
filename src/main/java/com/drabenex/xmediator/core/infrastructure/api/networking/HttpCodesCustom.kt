/*
 * Holds fixed integer codes, all above the standard 100–599 HTTP status range, for lookup by name.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking

object HttpCodesCustom {
    const val HTTP_CODE_CACHE_NOT_FOUND = 999
    const val HTTP_CODE_INVALID_CIRCUIT_STATE = 998
    const val HTTP_CODE_SOCKET_TIMEOUT = 997
    const val HTTP_CODE_UNKNOWN_HOST = 996
    const val HTTP_CODE_PACING = 801
}
