/*
 * Creates an image downloader that fetches through OkHttp and keeps results in the
 * InMemoryImagesRepository object, which is passed directly rather than constructed.
 */
package com.drabenex.xmediator.core.di

import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import okhttp3.OkHttpClient

internal object DIComponentImageDownloaderClosure2 : () -> OkHttpImageDownloader {
    /**
     * The OkHttpClient made here is new on every call, so it has its own connection pool and none
     * of the API interceptors.
     */
    override fun invoke() = OkHttpImageDownloader(
        OkHttpClient(),
        InMemoryImagesRepository
    )
}
