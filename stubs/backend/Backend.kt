package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Stand-in for the app's backend (see README): an HTTP server on 127.0.0.1 that keeps what the app
 * sends and answers from what it holds. The app reaches it through its "base_url" setting. Each
 * part of the app adds its endpoints in a file of its own, listed in [parts].
 */
object Backend {
    class Call(val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: JSONObject) {
        /** The token the app sent, in the swc-authorization header or the body's access_token. */
        val token: String? get() = headers["swc-authorization"] ?: body.optString("access_token").ifEmpty { null }
    }

    /** An answer with another status than 200. */
    class Reply(val code: Int, val body: Any = JSONObject())

    private val parts = listOf(::coreRoutes, ::authRoutes, ::medicationRoutes, ::mealsRoutes, ::notificationsRoutes, ::weightRoutes, ::bgmRoutes, ::activityRoutes, ::pilgrimRoutes, ::kitRoutes, ::navRoutes, ::loginRoutes, ::accountRoutes, ::glucoseRoutes, ::pushRoutes, ::nutritionRoutes, ::logsRoutes)
    private val routes = HashMap<String, (Call) -> Any>()
    private var server: HttpServer? = null

    /** Every request answered, oldest first (a call is added once its endpoint has run). */
    val calls: MutableList<Call> = java.util.Collections.synchronizedList(mutableListOf())

    /** What the parts hold, by name: users, tokens, dictionaries, features ... */
    val data = java.util.concurrent.ConcurrentHashMap<String, Any>()

    val url: String get() = "http://127.0.0.1:${server!!.address.port}/"

    /** Starts the server once per process, on a free port, and returns its base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            parts.forEach { it() }
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { exchange -> answer(exchange) }
                start()
            }
        }
        return url
    }

    /** Forgets what was received and held. */
    fun reset() {
        calls.clear()
        data.clear()
    }

    /** Adds an endpoint; a path ending in "*" takes every path that starts with the rest. */
    fun route(path: String, handler: (Call) -> Any) {
        routes[path] = handler
    }

    fun received(path: String): List<JSONObject> = synchronized(calls) { calls.filter { it.path == path }.map { it.body } }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> held(name: String, create: () -> T): T = data.getOrPut(name, create) as T

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        // a JSON body, or a form's fields
        val multipart = exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("multipart/")
        val body = if (text.trim().startsWith("{")) JSONObject(text)
        // a JSON array: its items
        else if (text.trim().startsWith("[")) JSONObject().put("items", JSONArray(text))
        // a multipart upload: each file's field name and file name
        else if (multipart) JSONObject(Regex("name=\"([^\"]+)\"; filename=\"([^\"]*)\"").findAll(text).associate { it.groupValues[1] to it.groupValues[2] })
        else JSONObject(text.split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") })
        val query = exchange.requestURI.rawQuery?.split("&")?.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        } ?: emptyMap()
        val call = Call(path, query, exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() }, body)
        val handler = routes[path] ?: routes.entries.filter { it.key.endsWith("*") && path.startsWith(it.key.dropLast(1)) }
            .maxByOrNull { it.key.length }?.value
        val result = try {
            handler?.invoke(call) ?: Reply(404, JSONObject().put("error", "no endpoint $path"))
        } catch (e: Exception) {
            Reply(500, JSONObject().put("error", e.toString()))
        }
        calls.add(call)
        val reply = result as? Reply ?: Reply(200, result)
        val bytes = (if (reply.body is JSONObject || reply.body is JSONArray) reply.body.toString() else reply.body.toString())
            .toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
