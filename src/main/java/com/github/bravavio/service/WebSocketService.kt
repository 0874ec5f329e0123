package com.github.bravavio.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.github.bravavio.Settings
import com.github.bravavio.brief.BriefState
import com.github.bravavio.client.model.Message
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Keeps the push stream open while it runs and hands every message to [BriefState]. */
class WebSocketService : Service() {
    private val client = OkHttpClient()
    private val gson = Gson()
    private val handler = Handler(Looper.getMainLooper())
    @Volatile private var socket: WebSocket? = null
    private var running = false

    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!running) {
            running = true
            connect()
        }
        return START_STICKY
    }

    private fun connect() {
        val settings = Settings(this)
        val token = settings.token
        if (!running || token == null) return
        BriefState.connection.value = "连接中"
        val url = settings.url.trimEnd('/').replaceFirst(Regex("^http"), "ws") +
            "/stream?since=" + BriefState.streamCursor(this, 0)
        socket = client.newWebSocket(Request.Builder().url(url).header("X-Bravavio-Key", token).build(), Listener())
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (webSocket == socket) BriefState.connection.value = "已连接"
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = gson.fromJson(text, Message::class.java)
            BriefState.lastReceived.value = System.currentTimeMillis()
            BriefState.receive(this@WebSocketService, message)
            BriefState.rememberCursor(this@WebSocketService, message.id)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = retry(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = retry(webSocket)

        private fun retry(webSocket: WebSocket) {
            if (webSocket != socket || !running) return
            BriefState.connection.value = "连接断开，稍后重连"
            handler.postDelayed({ if (webSocket == socket) connect() }, RECONNECT_DELAY)
        }
    }

    override fun onDestroy() {
        running = false
        handler.removeCallbacksAndMessages(null)
        socket?.close(1000, null)
        socket = null
        BriefState.connection.value = "未连接"
        super.onDestroy()
    }

    private companion object {
        const val RECONNECT_DELAY = 5_000L
    }
}
