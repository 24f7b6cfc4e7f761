// Stand-in for the XMediator mediation backend (an ad service that is not rebuilt): a plain HTTP server on
// loopback (OkHttp mockwebserver) that answers the SDK's real calls from a JSON file and records every request.
package com.drabenex.xmediator.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.GzipSource
import okio.buffer
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

class MediationServerStandIn(
    private val configFile: File = File(System.getProperty(CONFIG_PROPERTY) ?: DEFAULT_CONFIG),
    @Volatile var failInit: Boolean = false,
    /** When set, waterfall requests are answered with this HTTP status instead of the JSON's waterfall. */
    @Volatile var failWaterfalls: Int? = null,
) {
    data class ReceivedRequest(val method: String, val path: String, val headers: Headers, val body: JsonObject?)

    private val server = MockWebServer()
    private val received = CopyOnWriteArrayList<ReceivedRequest>()
    private lateinit var config: JsonObject

    /** Requests received so far, in arrival order. */
    val requests: List<ReceivedRequest>
        get() = received.toList()

    lateinit var baseUrl: String
        private set

    /** Starts on a free loopback port and returns the base URL (ends with '/') for HostSupplier.host. */
    fun start(): String {
        config = configFile.reader().use { JsonParser.parseReader(it).asJsonObject }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        val address = InetAddress.getLoopbackAddress()
        server.start(address, 0)
        baseUrl = HttpUrl.Builder().scheme("http").host(address.hostAddress).port(server.port).build().toString()
        return baseUrl
    }

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: request.path.orEmpty()
        val body = decodeBody(request)
        received.add(ReceivedRequest(request.method.orEmpty(), path, request.headers, body))
        if (request.method != "POST") return MockResponse().setResponseCode(404)
        return when {
            path == "/xmediator/init" ->
                if (failInit) MockResponse().setResponseCode(500) else json(config.get("init")?.toString())
            path == "/xmediator/waterfall" -> {
                val placementId = body?.get("placement_id")?.takeIf { it.isJsonPrimitive }?.asString
                failWaterfalls?.let { return MockResponse().setResponseCode(it) }
                // the JSON's "pacing" map asks the SDK to stop requesting a placement's waterfall for some milliseconds
                val pacing = placementId?.let { config.getAsJsonObject("pacing")?.get(it) }?.asLong
                val waterfall = placementId?.let { config.getAsJsonObject("waterfalls")?.getAsJsonObject(it) }
                json(waterfall?.let { withBids(it, config.getAsJsonObject("bid_instances")?.getAsJsonObject(placementId), body) }?.toString()).apply {
                    if (pacing != null) setHeader("x3m-pacing", pacing).setHeader("x3m-placement-id", placementId)
                }
            }
            path.matches(Regex("/xmediator/waterfall/[^/]+")) || path == "/xmediator/error" ->
                MockResponse().setResponseCode(200)
            else -> MockResponse().setResponseCode(404)
        }
    }

    // The JSON's "bid_instances" of a placement are keyed by the prebid they answer to (its instance_id, else its bidder
    // id): for each prebid of the request that carries a bid (an ecpm), that instance joins the waterfall before the
    // first instance of a lower ecpm, taking the bid's ecpm and echoing its local_params_id.
    private fun withBids(waterfall: JsonObject, bidInstances: JsonObject?, request: JsonObject?): JsonObject {
        val prebids = request?.getAsJsonArray("prebids") ?: return waterfall
        val instances = waterfall.getAsJsonArray("instances").toMutableList()
        for (prebid in prebids.map { it.asJsonObject }.filter { it.has("ecpm") }) {
            val instance = bidInstances?.getAsJsonObject((prebid["instance_id"] ?: prebid["id"]).asString)?.deepCopy() ?: continue
            val ecpm = prebid["ecpm"].asFloat
            instance.addProperty("ecpm", ecpm)
            instance.getAsJsonObject("params").add("local_params_id", prebid.getAsJsonObject("params")["local_params_id"])
            val at = instances.indexOfFirst { it.asJsonObject["ecpm"].asFloat < ecpm }
            instances.add(if (at < 0) instances.size else at, instance)
        }
        return waterfall.deepCopy().apply { add("instances", JsonArray().apply { instances.forEach(::add) }) }
    }

    private fun json(text: String?): MockResponse =
        if (text == null) {
            MockResponse().setResponseCode(404)
        } else {
            MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(text)
        }

    private fun decodeBody(request: RecordedRequest): JsonObject? {
        val gzipped = request.getHeader("Content-Encoding").equals("gzip", ignoreCase = true)
        val text = if (gzipped) GzipSource(request.body.clone()).buffer().use { it.readUtf8() } else request.body.clone().readUtf8()
        return runCatching { JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject }.getOrNull()
    }

    companion object {
        const val CONFIG_PROPERTY = "xmediator.server.config"
        const val DEFAULT_CONFIG = "stubs/com/drabenex/xmediator/stubs/server/mediation-server.json"
    }
}
