/*
 * Checks GzipRequestInterceptor with OkHttp's MockWebServer. By default a posted JSON body arrives
 * with Content-Encoding gzip and decompresses to the original text. With the
 * request_body_compression_disabled toggle, the body arrives as sent and with no such header. The
 * toggles are global state, so tearDown resets them to empty and shuts the server down after each
 * test.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.XMediatorToggles
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.GzipSource
import okio.buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GzipRequestInterceptorTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own started server and
     * client.
     */
    private val server = MockWebServer().apply { start() }
    private val client = OkHttpClient.Builder().addInterceptor(GzipRequestInterceptor()).build()

    @After
    fun tearDown() {
        XMediatorToggles.setToggles(emptySet())
        server.shutdown()
    }

    /**
     * Enqueues one empty response so the call can complete, closes that response, and returns the
     * request the server recorded.
     */
    private fun post(body: String): RecordedRequest {
        server.enqueue(okhttp3.mockwebserver.MockResponse())
        val request = Request.Builder().url(server.url("/xmediator/init"))
            .post(body.toRequestBody("application/json".toMediaType())).build()
        client.newCall(request).execute().close()
        return server.takeRequest()
    }

    @Test
    fun `a request body is gzipped and unzips to what was sent`() {
        val received = post("""{"session_id":"s"}""")

        assertEquals("gzip", received.getHeader("Content-Encoding"))
        assertEquals("""{"session_id":"s"}""", GzipSource(received.body).buffer().readUtf8())
    }

    @Test
    fun `the compression toggle sends the body as it is`() {
        XMediatorToggles.setToggles(setOf("request_body_compression_disabled"))

        val received = post("""{"session_id":"s"}""")

        assertNull(received.getHeader("Content-Encoding"))
        assertEquals("""{"session_id":"s"}""", received.body.readUtf8())
    }
}
