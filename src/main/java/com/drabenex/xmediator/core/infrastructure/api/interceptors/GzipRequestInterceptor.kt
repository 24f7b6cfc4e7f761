/*
 * OkHttp interceptor that replaces a request's body with its gzip-compressed bytes and sets the
 * matching header before passing the request down the chain. Requests it skips go on unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import okio.GzipSink
import okio.buffer

/** Gzips request bodies (Content-Encoding: gzip) unless the compression toggle is off. */
class GzipRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // Requests with no body are skipped, and so are requests that already declare an encoding,
        // so a body is never encoded twice.
        if (!XMediatorToggles.isRequestBodyCompressionEnabled() || body == null || request.header(CONTENT_ENCODING) != null) {
            return chain.proceed(request)
        }
        XMediatorLogger.debug(Category.compression) { "Compressing request body of ${request.url.encodedPath}" }
        val compressed = request.newBuilder()
            .header(CONTENT_ENCODING, "gzip")
            .method(request.method, body.gzip())
            .build()
        return chain.proceed(compressed)
    }

    private fun RequestBody.gzip(): RequestBody {
        val buffer = Buffer()
        // use closes the GzipSink, which writes the gzip trailer. The buffer must be read only
        // after this line.
        GzipSink(buffer).buffer().use { writeTo(it) }
        // The original content type is kept. The body length becomes the compressed size.
        return buffer.readByteString().toRequestBody(contentType())
    }

    private companion object {
        const val CONTENT_ENCODING = "Content-Encoding"
    }
}
