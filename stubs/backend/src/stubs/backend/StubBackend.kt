// Stand-in for the app's backend, which can't be had here: a small HTTP server on localhost (the JDK's
// HttpServer) with in-memory state seeded from the data files in stubs/backend/data (one per area). Its answers are computed from that
// state; each feature adds the routes it calls in a file beside this one and lists it in [routeSets].
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit

/** The route sets that [StubBackend.start] installs. */
private val routeSets: List<(StubBackend) -> Unit> = listOf(
    ::authRoutes,
    ::locationRoutes,
    ::tabsRoutes,
    ::cartRoutes,
    ::checkoutRoutes,
    ::profileRoutes,
    ::profileEditorRoutes,
    ::visitsRoutes,
    ::moreRoutes,
    ::classRoutes,
    ::enrollmentRoutes,
    ::homeRoutes,
    ::appointmentRoutes,
    ::paymentRoutes,
)

class StubBackend private constructor(val data: JsonObject) {
    /** When the backend started, on the whole minute: the visits start "startInMinutes" after it. */
    val startedAt: Instant = Instant.now().truncatedTo(ChronoUnit.MINUTES)

    class Call(val exchange: HttpExchange, val path: Map<String, String>, val query: Map<String, String>, val body: JsonElement?) {
        fun pathInt(name: String): Int = path.getValue(name).toInt()
    }

    /** A handler's answer sent as an HTML page. */
    class Page(val html: String)

    /** Thrown by a handler to answer with an error status. */
    class HttpError(val status: Int, message: String) : Exception(message)

    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Call) -> Any?)

    private val routes = mutableListOf<Route>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val gson: Gson = GsonBuilder().serializeNulls().create()
    val baseUrl: String get() = "http://localhost:${server.address.port}/"

    /** Adds a route; [pattern] is a path such as /wap/gyms/{id}, whose {names} the handler reads. */
    fun route(method: String, pattern: String, handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        routes += Route(method, Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)")), names, handler)
    }

    /** The data file's list named [name], which handlers read and change. */
    fun table(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }

    private fun handle(exchange: HttpExchange) {
        val (status, answer) = try {
            val path = exchange.requestURI.rawPath
            val route = routes.firstOrNull { it.method == exchange.requestMethod && it.regex.matches(path) }
                ?: throw HttpError(404, "no route for ${exchange.requestMethod} $path")
            val values = route.regex.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val text = exchange.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) null else JsonParser.parseString(text)
            200 to synchronized(this) { route.handler(Call(exchange, route.names.zip(values).toMap(), query, body)) }
        } catch (e: HttpError) {
            e.status to mapOf("error" to e.message)
        }
        // A handler that answers with a file's bytes (e.g. a video) gets them sent as they are.
        val bytes = if (answer is ByteArray) answer else if (answer is Page) answer.html.toByteArray() else gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (answer is ByteArray) "video/mp4" else if (answer is Page) "text/html" else "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun stop() = server.stop(0)

    companion object {
        /** The system property through which the app's backend setting points at this server. */
        const val URL_PROPERTY = "fma.backend.url"

        /** Starts a server on a free localhost port, seeded from the files in [dataDir], and points the app at it. */
        fun start(dataDir: File = File("stubs/backend/data")): StubBackend {
            val data = JsonObject()
            dataDir.listFiles { f -> f.name.endsWith(".json") }!!.sorted().forEach { file ->
                JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (key, value) -> data.add(key, value) }
            }
            val backend = StubBackend(data)
            routeSets.forEach { it(backend) }
            backend.server.createContext("/") { backend.handle(it) }
            backend.server.start()
            System.setProperty(URL_PROPERTY, backend.baseUrl)
            return backend
        }
    }
}
