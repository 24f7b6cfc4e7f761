/*
 * Logs the status code and JSON fields of unsuccessful responses while still handing the caller a
 * readable body. Successful responses are returned untouched. For a failed one, the body is read
 * fully into a string, a new body with the same content type and bytes is put on a copied
 * response, and the original body is closed. Any exception from logging is ignored, so logging
 * does not change what the caller receives.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class ResponseErrorLoggerInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        if (response.isSuccessful) {
            return response
        }

        val code = response.code
        val body = response.body
        // A response body can be read only once, so it is buffered here and rebuilt below;
        // otherwise the caller would get an already-consumed body.
        val bodyAsString = response.body?.string()

        val responseBuilder = response.newBuilder()

        // When the response had no body, the copy keeps it as is and nothing is replaced.
        if (body != null && bodyAsString != null) {
            responseBuilder.body((ResponseBody.create(body.contentType(), bodyAsString.toByteArray())))
        }

        val newResponse = responseBuilder.build()

        try {
            logResponse(code, bodyAsString)
        } catch (e: Exception) {
        }

        // Closed only after string() has buffered the bytes; the rebuilt body does not depend on
        // the original.
        body?.close()

        return newResponse
    }

    private fun logResponse(code: Int, responseBodyString: String?) {
        // A null body logs nothing, and a body that is not a JSON object logs "no data".
        if (responseBodyString != null) {
            try {
                val sb = StringBuilder()
                val jsonObject = JSONObject(responseBodyString)
                val keys = jsonObject.keys()
                sb.append("Error: [")
                // Each field is appended with a trailing comma, so {"code":5} produces "Error:
                // [code=5,]".
                keys.forEach { key ->
                    sb.append("$key=${jsonObject[key]}")
                    sb.append(",")
                }
                sb.append("]")
                XMediatorLogger.info(Category.apiRequest) { "Request failed: code=$code, $sb" }
            } catch (e: JSONException) {
                XMediatorLogger.info(Category.apiRequest) { "Request failed: code=$code, no data" }
            }
        }
    }
}
