/*
 * Returns a new OkHttp client built from the given one with the interceptors appended; the passed
 * client itself is not modified.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import okhttp3.Interceptor
import okhttp3.OkHttpClient

object InterceptorsSupplier {

    fun addInterceptors(okHttpClient: OkHttpClient, interceptors: List<Interceptor>): OkHttpClient {
        val builder = okHttpClient.newBuilder()
        // Application interceptors run in the order they are added, so list order decides which
        // one sees the request first.
        interceptors.forEach(builder::addInterceptor)
        return builder.build()
    }
}
