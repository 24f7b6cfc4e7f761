/*
 * Builds a Retrofit client for DIComponent.xMediatorHost that converts bodies with Gson and sends
 * requests through DIComponent's OkHttp client. InterceptorsSupplier attaches three interceptors
 * to that client: gzip, pacing and a header interceptor that draws on the app key, IFA provider,
 * user properties service and device provider. A new Retrofit is built on every invoke.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.api.interceptors.GzipRequestInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.HeaderInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.InterceptorsSupplier
import com.drabenex.xmediator.core.infrastructure.api.interceptors.PacingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object DIComponentRetrofitClosure2 : () -> Retrofit {
    override fun invoke(): Retrofit {
        // Retrofit's baseUrl throws IllegalArgumentException for a malformed URL, and for a URL
        // with path segments that does not end in a slash.
        val baseUrl = DIComponent.xMediatorHost

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                InterceptorsSupplier.addInterceptors(
                    DIComponent.okHttpClient,
                    listOf(
                        GzipRequestInterceptor(),
                        PacingInterceptor(),
                        HeaderInterceptor(
                            DIComponent.appKey,
                            DIComponent.xIfaProvider,
                            DIComponent.userPropertiesService,
                            DIComponent.deviceProvider
                        ),
                    )
                )
            ).build()
    }
}
