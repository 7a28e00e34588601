package iq.regago.stub

/*
 * A stand-in for the app's REST backend, for development and tests on this machine (the real
 * backend is not available here). It runs on the JDK's HttpServer with in-memory state that starts
 * from the class-path resource /seed.json (stubs/seed.json) and computes every answer from the
 * request and that state.
 *
 *   API          /api/…    (Retrofit's base URL is "$HOST/api/"); JSON; "Authorization: Bearer <token>"
 *   photos       /uploads/cars/<file> (seed photos, stubs/photos/) and /uploads/vehicles/<id>/<n>.<ext> (uploads)
 *   errors       non-2xx with the app's ApiErrorBody {error, message, email, devCode}
 *
 * Routes are split by area: CatalogueRoutes, AuthRoutes, AccountRoutes, BookingRoutes, OwnerRoutes,
 * MessagingRoutes, SaleRoutes. Core: StubServer, Http (routing, JSON), State (data, auth, codes).
 *
 * Standalone: run main with an optional port (default 8080).
 */

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors

object StubServer {
    private val router = Router().apply {
        catalogueRoutes()
        authRoutes()
        accountRoutes()
        bookingRoutes()
        ownerRoutes()
        messagingRoutes()
        saleRoutes()
    }

    init { synchronized(Db) { Db.load() } }

    /** Starts the server once, on a free port of 127.0.0.1; "http://127.0.0.1:PORT". */
    val url: String by lazy { start(0) }

    /** Starts a server on [port] (0: a free one) and returns its origin. */
    fun start(port: Int): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    /** Puts the state back to the seed (every token and upload is forgotten). */
    fun reset() = synchronized(Db) { Db.load() }

    /** Tests only: the next plan subscription of the user with [email] goes through as paid. */
    fun payNextSubscription(email: String) = synchronized(Db) { Db.paid += userByEmail(email)!!.id }

    /** A seeded user's password. */
    fun passwordOf(email: String): String = synchronized(Db) { userByEmail(email)?.password ?: error("no user with a password: $email") }

    @JvmStatic
    fun main(args: Array<String>) {
        val url = start(args.firstOrNull()?.toIntOrNull() ?: 8080)
        println("RegaGo stand-in backend on $url (API under $url/api/)")
        Thread.currentThread().join()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        try {
            when {
                path.startsWith("/api/") -> api(ex, path.removePrefix("/api/").trim('/'))
                path.startsWith("/uploads/") -> photo(ex, java.net.URLDecoder.decode(path, "UTF-8"))
                else -> send(ex, 404, toJson(mapOf("error" to "not_found")).toString().toByteArray(), "application/json")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            runCatching { send(ex, 500, toJson(mapOf("error" to "server_error", "message" to e.toString())).toString().toByteArray(), "application/json") }
        }
    }

    /** Tests only: while true, every API call answers 503, as a backend that is down. */
    @Volatile var down = false

    private fun api(ex: HttpExchange, path: String) {
        if (down) return send(ex, 503, "{}".toByteArray(), "application/json")
        val raw = ex.requestBody.readBytes()
        val req = Req(ex.requestMethod.uppercase(), path, parseQuery(ex.requestURI.rawQuery), ex, raw)
        val (status, body) = synchronized(Db) {
            try {
                200 to toJson(router.dispatch(req))
            } catch (e: ApiError) {
                e.status to e.body()
            }
        }
        send(ex, status, body.toString().toByteArray(), "application/json; charset=utf-8")
    }

    private fun photo(ex: HttpExchange, path: String) {
        val up = synchronized(Db) { Db.uploads[path] }
        if (up != null) return send(ex, 200, up.second, up.first)
        val name = path.substringAfterLast('/')
        val bytes = if (path.startsWith("/uploads/cars/") && !name.contains("..")) StubServer::class.java.getResourceAsStream("/photos/$name")?.readBytes() else null
        if (bytes == null) send(ex, 404, "{\"error\":\"not_found\"}".toByteArray(), "application/json")
        else send(ex, 200, bytes, if (name.endsWith(".png")) "image/png" else "image/jpeg")
    }

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod.equals("HEAD", true)) { ex.sendResponseHeaders(status, -1); return }
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }
}
