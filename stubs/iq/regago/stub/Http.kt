package iq.regago.stub

// Core of the stand-in backend: requests, routing, JSON helpers and the error envelope.

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import java.net.URLDecoder

/** A non-2xx answer, sent as the app's ApiErrorBody: {error, message, email, devCode}. */
class ApiError(
    val status: Int,
    val error: String,
    message: String? = null,
    val email: String? = null,
    val devCode: String? = null,
) : RuntimeException(message) {
    fun body(): JsonElement = toJson(mapOf("error" to error, "message" to message, "email" to email, "devCode" to devCode).filterValues { it != null })
}

fun badRequest(message: String? = null) = ApiError(400, "invalid_input", message)
fun notFound(what: String = "Not found") = ApiError(404, "not_found", what)
fun conflict(error: String, message: String? = null) = ApiError(409, error, message)

val JSON = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = true }

/** Any of null, String, Number, Boolean, Map, Iterable or JsonElement as JSON. */
fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(v.map { toJson(it) })
    is Array<*> -> JsonArray(v.map { toJson(it) })
    else -> error("not JSON: ${v::class}")
}

/** One uploaded file of a multipart body. */
class FilePart(val name: String, val filename: String, val contentType: String, val bytes: ByteArray)

class Req(
    val method: String,
    /** The path below /api/, without leading or trailing slash. */
    val path: String,
    val query: Map<String, String>,
    private val ex: HttpExchange,
    val raw: ByteArray,
) {
    val params = mutableMapOf<String, String>()

    val body: JsonObject by lazy {
        if (raw.isEmpty() || contentType.startsWith("multipart/")) JsonObject(emptyMap())
        else runCatching { JSON.parseToJsonElement(raw.decodeToString()) as JsonObject }.getOrElse { throw badRequest("Malformed JSON body") }
    }

    val contentType: String get() = ex.requestHeaders.getFirst("Content-Type") ?: ""

    /** The token of "Authorization: Bearer <token>" (a bare token is taken too). */
    val token: String? get() = ex.requestHeaders.getFirst("Authorization")?.trim()?.removePrefix("Bearer ")?.trim()?.ifBlank { null }

    fun param(name: String) = params.getValue(name)

    /** A query parameter, null when absent or blank. */
    fun q(name: String): String? = query[name]?.trim()?.ifBlank { null }

    fun locale(): String = when (q("locale")?.lowercase()) { "ar" -> "ar"; "ckb", "ku" -> "ckb"; else -> "en" }

    /** A body string: null when absent or JSON null. */
    fun str(key: String): String? = (body[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    fun strReq(key: String): String = str(key) ?: throw badRequest("$key is required")
    fun bool(key: String, default: Boolean): Boolean = (body[key] as? JsonPrimitive)?.let { it.booleanOrNull ?: it.content.equals("true", true) } ?: default
    fun int(key: String): Int? = (body[key] as? JsonPrimitive)?.let { it.intOrNull ?: it.content.toDoubleOrNull()?.toInt() }
    fun dbl(key: String): Double? = (body[key] as? JsonPrimitive)?.doubleOrNull
    fun strList(key: String): List<String> = (body[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content } ?: emptyList()
    fun obj(key: String): JsonObject? = body[key] as? JsonObject

    /** The files of a multipart/form-data body (parts that carry a filename). */
    fun files(): List<FilePart> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1) ?: throw badRequest("Expected multipart/form-data")
        val delim = "--$boundary".toByteArray()
        val out = mutableListOf<FilePart>()
        var pos = indexOf(raw, delim, 0)
        while (pos >= 0) {
            var start = pos + delim.size
            if (start + 1 < raw.size && raw[start] == '-'.code.toByte() && raw[start + 1] == '-'.code.toByte()) break
            start += 2 // CRLF
            val next = indexOf(raw, delim, start)
            if (next < 0) break
            val headEnd = indexOf(raw, "\r\n\r\n".toByteArray(), start)
            if (headEnd in start until next) {
                val head = raw.copyOfRange(start, headEnd).decodeToString()
                val content = raw.copyOfRange(headEnd + 4, maxOf(headEnd + 4, next - 2))
                val disp = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: ""
                val filename = Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
                val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim() ?: "application/octet-stream"
                if (filename != null && content.isNotEmpty()) out += FilePart(name, filename, type, content)
            }
            pos = next
        }
        return out
    }

    private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..hay.size - needle.size) {
            for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }
}

typealias Handler = (Req) -> Any?

class Route(val method: String, val pattern: List<String>, val handler: Handler) {
    val literals = pattern.count { !it.startsWith("{") }
    fun match(segs: List<String>): Map<String, String>? {
        if (segs.size != pattern.size) return null
        val out = mutableMapOf<String, String>()
        for ((p, s) in pattern.zip(segs)) {
            if (p.startsWith("{")) out[p.trim('{', '}')] = s else if (p != s) return null
        }
        return out
    }
}

/** The API's routes; a literal segment wins over a {param} (cars/popular before cars/{id}). */
class Router {
    private val routes = mutableListOf<Route>()
    fun get(path: String, h: Handler) { routes += Route("GET", path.split('/'), h) }
    fun post(path: String, h: Handler) { routes += Route("POST", path.split('/'), h) }
    fun delete(path: String, h: Handler) { routes += Route("DELETE", path.split('/'), h) }

    fun dispatch(req: Req): Any? {
        val segs = req.path.split('/').map { URLDecoder.decode(it, "UTF-8") }
        val found = routes.mapNotNull { r -> r.match(segs)?.let { r to it } }.sortedByDescending { it.first.literals }
        val hit = found.filter { it.first.method == req.method }.maxByOrNull { it.first.literals }
            ?: if (found.isEmpty()) throw notFound("No route ${req.method} /api/${req.path}") else throw ApiError(405, "method_not_allowed")
        req.params += hit.second
        return hit.first.handler(req)
    }
}

fun parseQuery(rawQuery: String?): Map<String, String> = rawQuery?.split('&')?.filter { it.isNotEmpty() }?.associate {
    val k = it.substringBefore('=')
    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
} ?: emptyMap()
