/*
 * Turns OkHttp's callback API into a suspend function. await enqueues the call, then resumes with
 * the response or throws the IOException. If the waiting coroutine is cancelled, the call is
 * cancelled too.
 */
@file:JvmName("OkHttpImageDownloaderKt")

package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal suspend fun Call.await(): Response {
    return suspendCancellableCoroutine { continuation ->
        val callback = object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The caller gets an open response and must close it, as the downloader does with
                // use.
                continuation.resume(response)
            }

            override fun onFailure(call: Call, e: IOException) {
                // A failure that comes after cancellation is dropped, because the coroutine has
                // already ended as cancelled.
                if (continuation.isCancelled) return
                continuation.resumeWithException(e)
            }
        }

        enqueue(callback)

        continuation.invokeOnCancellation {
            try {
                cancel()
            } catch (ex: Throwable) {
                //Ignore cancel exception
            }
        }
    }
}
