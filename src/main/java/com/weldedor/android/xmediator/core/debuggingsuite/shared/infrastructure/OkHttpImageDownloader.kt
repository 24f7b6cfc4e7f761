/*
 * Loads images over OkHttp as flows of bitmaps, with the in-memory cache in front. getImage
 * returns a cached bitmap right away. Otherwise it reuses the shared download flow stored for that
 * URL in runningJobs, or creates one. A coroutine waits for that flow's first value, caches it,
 * and drops the job. Failed requests, error responses and undecodable bytes all come out as null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpImageDownloader(
    private val okHttpClient: OkHttpClient,
    private val cache: InMemoryImagesRepository,
    private val ioDispatcher: CoroutineContext = CoroutineDispatchers().IO
) : ImageDownloader {

    /**
     * A URL stays in this map only from the start of its download until its first value arrives,
     * so callers who ask in the meantime get the same shared flow.
     */
    private val runningJobs = ConcurrentHashMap<String, Flow<Bitmap?>>()
    private val coroutineScope = CoroutineScope(ioDispatcher)

    override fun getImage(url: String): Flow<Bitmap?> {
        // On a cache hit the caller gets a one-value flow, and no request is made.
        return cache.get(url)?.let { flowOf(it) }
            ?: runningJobs.getOrPut(url) {
                downloaderFlow(url).also { flow ->

                    coroutineScope.launch {
                        // first() suspends until the shared download emits its single value,
                        // whether a bitmap or null.
                        flow.first()?.let { cache.save(url, it) }
                        // The download is over: a bitmap is cached now, a missing image is asked for again later.
                        runningJobs.remove(url)
                    }
                }
            }
    }

    private fun downloaderFlow(url: String): Flow<Bitmap?> {
        // The request runs on ioDispatcher. catch sits after flowOn, so it also turns exceptions
        // from the request or from decoding into null. shareIn with Eagerly starts the download at
        // once in coroutineScope, and a replay of 1 lets collectors that arrive after the emission
        // still receive the result.
        return flow {
            okHttpClient.newCall(Request.Builder().url(url).build())
                .await()
                .use { response ->
                    if (response.isSuccessful) {
                        val bytes = response.body!!.bytes()
                        // decodeByteArray returns null for bytes it cannot decode, so a broken
                        // image is also emitted as null.
                        emit(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                    } else {
                        emit(null)
                    }
                }
        }
            .flowOn(ioDispatcher)
            .catch {
                // A download error is a missing image, as a failed response is
                emit(null)
            }
            .shareIn(coroutineScope, SharingStarted.Eagerly, 1)
    }
}
