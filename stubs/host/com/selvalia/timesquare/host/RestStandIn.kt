// Stand-in for the app's REST server (it can't be had): a small JDK HTTP server answering the
// endpoints the app calls, computed from one JSON data file and from what the app sends. Writes
// (registrations, push tokens, accepted terms, delegate profiles) live in memory for the run.
package com.selvalia.timesquare.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID

/**
 * Serves each request under a lock on the instance, logging it to requests before routing on
 * method and path segments. The appuser POSTs are matched first, and any other non-GET goes to the
 * delegate profile write. Among GETs, appstatus and terms are answered before the
 * If-Modified-Since check, so only the later reads can get 304. A JSON answer with status 200 to a
 * GET carries lastModified as Last-Modified, and a profile save moves lastModified on by at least
 * one second, so the next conditional read sees a change. An exception in handling becomes a 500
 * whose JSON body holds its text.
 */
class RestStandIn(dataFile: File, port: Int) {

    /** The served data; a test may change it before the app asks. */
    val data = JSONObject(dataFile.readText())
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val baseUrl = "http://localhost:$port/"
    private val images = HashMap<String, ByteArray>()

    /** Each request as "METHOD path?query", in order. */
    val requests = mutableListOf<String>()

    /** Registered installs by AppGUID, with what they sent. */
    val appUsers = LinkedHashMap<String, JSONObject>()
    val pushTokens = LinkedHashMap<String, String>()
    val acceptedTerms = LinkedHashMap<String, Boolean>()

    /** The content changes when a delegate saves a profile; conditional requests are answered against it. */
    private var lastModified = ZonedDateTime.now(ZoneOffset.UTC).withNano(0)

    init {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Exception) {
                e.printStackTrace()
                exchange.respond(500, JSONObject().put("error", e.toString()))
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private class Answer(val status: Int, val body: Any? = null)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8).let { if (it.isBlank()) JSONObject() else JSONObject(it) }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        requests += "$method ${exchange.requestURI.path.trim('/')}" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")

        val answer: Answer = when {
            path.getOrNull(0) == "v1" && path.getOrNull(1) == "images" && method == "GET" ->
                images[path.getOrNull(2)]?.let { bytes ->
                    exchange.responseHeaders.add("Content-Type", "image/png")
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.use { it.write(bytes) }
                    return
                } ?: Answer(404)
            method == "POST" && path == listOf("v1", "appuser", "add") -> {
                appUsers[body.getString("AppGUID")] = body
                Answer(200, JSONObject().put("success", true))
            }
            method == "POST" && path == listOf("v1", "appuser", "pushtoken") -> {
                pushTokens[body.getString("AppGUID")] = body.getString("PushToken")
                Answer(200)
            }
            method == "POST" && path == listOf("v1", "appuser", "terms") -> {
                val user = exchange.requestHeaders.getFirst("AppGUID")
                if (user == null) Answer(400) else {
                    acceptedTerms[user] = body.getBoolean("accepted")
                    Answer(200, JSONObject().put("success", true))
                }
            }
            method != "GET" -> delegatesWrite(path, token, body)
            path == listOf("v1", "appstatus") -> {
                val versionCode = query["buildVersionAndroid"]?.toIntOrNull() ?: 0
                val status = data.getJSONObject("appStatus")
                Answer(200, JSONObject()
                    .put("isUpdateAvailable", versionCode < status.getInt("latestVersionCode"))
                    .put("forceUpdate", versionCode < status.getInt("minimumVersionCode"))
                    .put("displayMessage", status.getString("message")))
            }
            path == listOf("v1", "terms") -> Answer(200, data.getJSONObject("terms"))
            isNotModified(exchange) -> Answer(304)
            path == listOf("v1", "dashboard") -> Answer(200, data.getJSONObject("dashboard"))
            path == listOf("v1", "festivallist") -> Answer(200, JSONObject().put("festivals", JSONArray(festivals().map { summary(it) })))
            path.getOrNull(1) == "festival" -> festivalRead(path, token)
            else -> Answer(404)
        }
        if (answer.status == 200 && method == "GET") {
            exchange.responseHeaders.add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(lastModified))
        }
        exchange.respond(answer.status, answer.body)
    }

    private fun isNotModified(exchange: HttpExchange): Boolean {
        val since = exchange.requestHeaders.getFirst("If-Modified-Since")?.takeIf { it.isNotBlank() } ?: return false
        return try {
            !lastModified.isAfter(ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME))
        } catch (e: Exception) {
            false
        }
    }

    private fun festivals() = data.getJSONArray("festivals").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }

    private fun summary(festival: JSONObject) = JSONObject().put("id", festival.getLong("id")).put("title", festival.getString("title"))

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    /** The info node with this id anywhere in the trees, with its children. */
    private fun findInfo(nodes: JSONArray, id: Long): JSONObject? {
        for (node in nodes.objects()) {
            if (node.getLong("id") == id) return node
            node.optJSONArray("children")?.let { findInfo(it, id) }?.let { return it }
        }
        return null
    }

    /** Delegates without their access tokens, the caller's own marked isMe. */
    private fun delegateView(delegate: JSONObject, token: String?) =
        JSONObject(delegate.toString()).apply {
            remove("accessToken")
            put("isMe", delegate.getString("accessToken") == token)
        }

    private fun festivalRead(path: List<String>, token: String?): Answer {
        val festival = festivals().firstOrNull { it.getLong("id").toString() == path.getOrNull(2) } ?: return Answer(404)
        val delegates = festival.optJSONArray("delegates") ?: JSONArray()
        val me = delegates.objects().firstOrNull { it.getString("accessToken") == token }
        return when (path.drop(3)) {
            listOf("info") -> Answer(200, JSONObject().put("festival", summary(festival)).put("info", festival.getJSONArray("info")))
            listOf("design") -> festival.optJSONObject("design")?.let { Answer(200, it) } ?: Answer(404)
            listOf("delegates") ->
                if (me == null) Answer(401) else Answer(200, JSONObject().put("delegates", JSONArray(delegates.objects().map { delegateView(it, token) })))
            listOf("delegates", "categories") ->
                if (me == null) Answer(401) else Answer(200, JSONObject().put("categories", festival.optJSONArray("categories") ?: JSONArray()))
            else -> when {
                path.getOrNull(3) == "info" && path.size == 5 ->
                    findInfo(festival.getJSONArray("info"), path[4].toLongOrNull() ?: -1)?.let { Answer(200, it) } ?: Answer(404)
                path.getOrNull(3) == "delegates" && path.size == 5 -> when {
                    me == null -> Answer(401)
                    path[4] == "me" -> Answer(200, delegateView(me, token))
                    else -> delegates.objects().firstOrNull { it.getLong("id").toString() == path[4] }?.let { Answer(200, delegateView(it, token)) } ?: Answer(404)
                }
                else -> Answer(404)
            }
        }
    }

    /** POST v1/festival/{id}/delegates/me: the caller's profile; a picture is kept and served under v1/images. */
    private fun delegatesWrite(path: List<String>, token: String?, body: JSONObject): Answer {
        if (path.size != 5 || path[1] != "festival" || path[3] != "delegates" || path[4] != "me") return Answer(404)
        val festival = festivals().firstOrNull { it.getLong("id").toString() == path[2] } ?: return Answer(404)
        val me = (festival.optJSONArray("delegates") ?: JSONArray()).objects().firstOrNull { it.getString("accessToken") == token } ?: return Answer(401)
        val categories = (festival.optJSONArray("categories") ?: JSONArray()).objects()

        for (key in body.keys()) when (key) {
            "picture" -> {
                val name = UUID.randomUUID().toString()
                images[name] = Base64.getDecoder().decode(body.getString(key))
                me.put("imageUrl", "${baseUrl}v1/images/$name")
            }
            "categories" -> {
                val ids = body.getJSONArray(key).let { ids -> (0 until ids.length()).map { ids.getLong(it) } }
                me.put("categories", JSONArray(categories.filter { it.getLong("id") in ids }))
            }
            "id", "accessToken", "isMe", "name" -> {}
            else -> me.put(key, body.get(key))
        }
        me.put("name", listOf("firstName", "prefix", "surname").map { me.optString(it) }.filter { it.isNotBlank() }.joinToString(" "))
        lastModified = maxOf(lastModified.plusSeconds(1), ZonedDateTime.now(ZoneOffset.UTC).withNano(0))
        return Answer(200, delegateView(me, token))
    }

    private fun HttpExchange.respond(status: Int, body: Any?) {
        val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
        if (body != null) responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        responseBody.use { if (bytes.isNotEmpty()) it.write(bytes) }
    }
}
