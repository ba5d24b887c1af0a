// Stand-in for the Firebase Realtime Database server: a JSON tree on 127.0.0.1 answering the REST form (GET/PUT <path>.json).
package stubs.firebase

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class FirebaseServer(seed: JsonElement = JsonObject()) {

    private val gson = Gson()
    private val lock = Any()
    private var root: JsonElement = seed.deepCopy()
    private var server: HttpServer? = null

    /** Replaces the whole tree with the given JSON text. */
    fun load(json: String) {
        val tree = JsonParser.parseString(json)
        synchronized(lock) { root = tree }
    }

    fun loadFile(file: File) = load(file.readText(Charsets.UTF_8))

    /** The subtree at a "/"-separated path (".json" optional), or null where absent. */
    fun read(path: String): JsonElement? = synchronized(lock) { find(segments(path))?.deepCopy() }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the base URL, e.g. "http://127.0.0.1:PORT". */
    fun start(port: Int = 0): String {
        check(server == null) { "already started" }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return baseUrl
    }

    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        // Only the path is read, so query parameters such as shallow or orderBy have no effect,
        // unlike the real service.
        val path = exchange.requestURI.path
        if (!path.endsWith(".json")) return reply(exchange, 404, error("Not found: use <path>.json"))
        val keys = segments(path)

        when (exchange.requestMethod) {
            "GET" -> {
                val node = synchronized(lock) { find(keys)?.let { gson.toJson(it) } }
                // An absent path answers 404 here, whereas the Realtime Database answers 200 with
                // the body null.
                if (node == null) reply(exchange, 404, "null") else reply(exchange, 200, node)
            }
            "PUT" -> {
                val value = try {
                    JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                } catch (e: JsonParseException) {
                    return reply(exchange, 400, error("Invalid data; couldn't parse JSON object."))
                }
                synchronized(lock) { store(keys, value) }
                reply(exchange, 200, gson.toJson(value))
            }
            else -> reply(exchange, 405, error("Method not allowed"))
        }
    }

    private fun find(keys: List<String>): JsonElement? {
        var node: JsonElement = root
        for (key in keys) {
            node = (node as? JsonObject)?.get(key) ?: return null
        }
        return node.takeUnless { it.isJsonNull }
    }

    /** Stores value at keys, making objects on the way; a JSON null removes the entry. */
    private fun store(keys: List<String>, value: JsonElement) {
        if (keys.isEmpty()) {
            root = if (value.isJsonNull) JsonObject() else value
            return
        }
        if (root !is JsonObject) root = JsonObject()
        var parent = root as JsonObject
        for (key in keys.dropLast(1)) {
            val next = parent.get(key)
            parent = if (next is JsonObject) next else JsonObject().also { parent.add(key, it) }
        }
        // Empty objects are kept, and a parent emptied by a removal stays as {}; the real database
        // keeps no empty nodes, so these read as null there.
        if (value.isJsonNull) parent.remove(keys.last()) else parent.add(keys.last(), value)
    }

    private fun segments(path: String): List<String> =
        path.removeSuffix(".json").split('/').filter { it.isNotEmpty() }

    private fun error(message: String): String = gson.toJson(JsonObject().apply { addProperty("error", message) })

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Args: [port (default 0)] [seed file (default stubs/firebase-seed.json)]; prints the base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 0
            val seed = File(args.getOrNull(1) ?: "stubs/firebase-seed.json")
            val server = FirebaseServer()
            if (seed.isFile) server.loadFile(seed)
            val url = server.start(port)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println(url)
        }
    }
}
