/*
 * Exposes a reassignable factory lambda that supplies OkHttpClient instances.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking

import okhttp3.OkHttpClient

internal object OkHttpClientSupplier {
    /**
     * By default each invocation builds a new client.
     */
    @JvmStatic
    var okHttpClient: () -> OkHttpClient = { OkHttpClient() }
}
