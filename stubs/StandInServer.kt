// Stand-in for the push server, the brief API (https://api.brief.example/brief-api) and the update
// origin (https://updates.example, https://mirror.example), for tests and the local start. The push
// server is plain HTTP on a free port of 127.0.0.1; the HTTPS side listens on 127.0.0.1:443 with a
// certificate made at start, and the fixed names reach it through the hosts file beside this one.
// Update files come from the `updates` folder, one folder a host: updates/<host>/latest.json and
// updates/<host>/apk/<file>.apk.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import okhttp3.Credentials
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

class StandInServer(private val user: String, private val password: String, private val updates: File? = null) : Closeable {
    private class Stored(val id: Long, val title: String?, val message: String, val priority: Long?, val extras: Map<String, Any?>?, val sent: Long) {
        fun wire() = mapOf("id" to id, "title" to title, "message" to message, "priority" to priority, "extras" to extras)
        @Suppress("UNCHECKED_CAST")
        val brief get() = extras?.get("bespoke::brief") as? Map<String, Any?>
    }

    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create()
    private val random = SecureRandom()
    private val tokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val messages = sortedMapOf<Long, Stored>()   // guarded by itself
    private var nextId = 1L
    private val sockets = CopyOnWriteArrayList<WebSocket>()
    private val push = MockWebServer()
    private val https = MockWebServer()
    private lateinit var root: HeldCertificate

    val url: String get() = "http://127.0.0.1:${push.port}"
    val down: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun start(): StandInServer {
        val loopback = InetAddress.getByName("127.0.0.1")
        root = HeldCertificate.Builder().certificateAuthority(0).commonName("Stand-in root").build()
        val server = HeldCertificate.Builder().signedBy(root).commonName("api.brief.example")
            .addSubjectAlternativeName("api.brief.example").addSubjectAlternativeName("updates.example")
            .addSubjectAlternativeName("mirror.example").addSubjectAlternativeName("localhost").build()
        val certificates = HandshakeCertificates.Builder().heldCertificate(server, root.certificate).build()
        https.useHttps(certificates.sslSocketFactory(), false)
        val dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                try {
                    if (request.handshake != null) secure(request) else plain(request)
                } catch (e: Exception) {
                    MockResponse().setResponseCode(400)
                }
        }
        push.dispatcher = dispatcher
        https.dispatcher = dispatcher
        push.start(loopback, 0)
        https.start(loopback, 443)
        return this
    }

    fun trust() {
        val certificates = HandshakeCertificates.Builder().addTrustedCertificate(root.certificate).build()
        HttpsURLConnection.setDefaultSSLSocketFactory(certificates.sslSocketFactory())
        SSLContext.setDefault(SSLContext.getInstance("TLS").apply {
            init(null, arrayOf(certificates.trustManager), null)
        })
    }

    override fun close() {
        sockets.forEach { it.close(1001, "server closing") }
        sockets.clear()
        push.shutdown()
        https.shutdown()
    }

    private fun plain(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        return when {
            request.method == "GET" && path == "/version" -> json(mapOf("version" to "2.0.0"))
            request.method == "POST" && path == "/auth/login" -> {
                val body = body(request)
                if (body["username"] != user || body["password"] != password) status(401)
                else json(mapOf("token" to ByteArray(24).also(random::nextBytes).let { Base64.getUrlEncoder().encodeToString(it) }.also(tokens::add)))
            }
            request.method == "POST" && path == "/auth/logout" ->
                if (tokens.remove(request.getHeader("X-Bravavio-Key"))) json(emptyMap<String, Any>()) else status(401)
            request.method == "DELETE" && path.startsWith("/message/") -> when {
                !authorized(request) -> status(401)
                synchronized(messages) { messages.remove(path.removePrefix("/message/").toLongOrNull()) } == null -> status(404)
                else -> json(emptyMap<String, Any>())
            }
            request.method == "POST" && path == "/message" ->
                if (request.getHeader("Authorization") != Credentials.basic(user, password)) status(401)
                else post(body(request))
            request.method == "GET" && path == "/stream" ->
                if (!authorized(request)) status(401)
                else MockResponse().withWebSocketUpgrade(stream(request.requestUrl!!.queryParameter("since")?.toLongOrNull() ?: 0))
            else -> status(404)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun post(body: Map<String, Any?>) = json(synchronized(messages) {
        val stored = Stored(nextId++, body["title"] as? String, body["message"] as? String ?: "",
            (body["priority"] as? Number)?.toLong(), body["extras"] as? Map<String, Any?>, System.currentTimeMillis() / 1000)
        messages[stored.id] = stored
        // Sent while holding the lock, so a stream that is replaying the backlog sees no gap or reorder.
        gson.toJson(stored.wire()).let { wire -> sockets.forEach { it.send(wire) } }
        stored.wire() + ("sent" to stored.sent)
    })

    private fun stream(since: Long) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(messages) {
                if (since > 0) messages.tailMap(since + 1).values.forEach { webSocket.send(gson.toJson(it.wire())) }
                sockets.add(webSocket)
            }
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(1000, null)
        }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { sockets.remove(webSocket) }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets.remove(webSocket) }
    }

    private fun secure(request: RecordedRequest): MockResponse {
        val host = request.getHeader("Host").orEmpty().substringBefore(':').lowercase()
        // A host in down answers 503 here, whereas a real unreachable origin would fail to connect
        // rather than answer.
        if (host in down) return status(503)
        val url = request.requestUrl!!
        val path = url.encodedPath
        if (request.method != "GET") return status(405)
        return when {
            path == "/latest.json" -> file(host, "latest.json")
            path.matches(Regex("/apk/[A-Za-z0-9._-]+\\.apk")) -> file(host, "apk/" + path.removePrefix("/apk/"))
            !path.startsWith("/brief-api/") -> status(404)
            !authorized(request) -> status(401)
            path == "/brief-api/widget" -> {
                val newest = briefs(0).firstOrNull() ?: return status(404)
                val brief = newest.brief!!
                json(mapOf("brief_id" to brief["brief_id"], "message_id" to newest.id, "title" to newest.title,
                    "body" to newest.message, "highlights" to (brief["highlights"] ?: emptyList<Any>()),
                    "privacy" to brief["privacy"], "show_preview" to (url.queryParameter("show_preview") == "true"),
                    "sent" to newest.sent, "sections" to (brief["sections"] ?: emptyMap<String, Any>())))
            }
            path == "/brief-api/inbox" -> json(mapOf("items" to briefs(url.queryParameter("since")?.toLongOrNull() ?: 0).map {
                mapOf("message_id" to it.id, "brief_id" to it.brief!!["brief_id"], "title" to it.title,
                    "body" to it.message, "sent" to it.sent, "articles" to (it.brief!!["articles"] ?: emptyList<Any>()))
            }))
            else -> status(404)
        }
    }

    /** Stored briefs with an id above [since], newest first. */
    private fun briefs(since: Long) = synchronized(messages) {
        messages.tailMap(since + 1).values.filter { it.brief != null }.reversed()
    }

    private fun file(host: String, name: String): MockResponse {
        val file = updates?.resolve(host)?.resolve(name)?.takeIf { it.isFile } ?: return status(404)
        return MockResponse().setHeader("Content-Type", if (name.endsWith(".json")) "application/json" else "application/vnd.android.package-archive")
            .setBody(Buffer().write(file.readBytes()))
    }

    @Suppress("UNCHECKED_CAST")
    private fun body(request: RecordedRequest) = gson.fromJson(request.body.readUtf8(), Map::class.java) as Map<String, Any?>

    private fun authorized(request: RecordedRequest) = request.getHeader("X-Bravavio-Key")?.let { it in tokens } == true

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun status(code: Int) = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
        .setBody(gson.toJson(mapOf("error" to code)))
}
