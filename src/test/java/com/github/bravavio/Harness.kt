package com.github.bravavio

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.github.bravavio.brief.BriefWidget
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

/** Starts the stand-in, logs in and posts briefs over its protocol, and waits for the app's work. */
object Harness {
    const val USER = "alice"
    const val PASSWORD = "s3cret"
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()

    fun server(updates: File? = null) = StandInServer(USER, PASSWORD, updates).start().also { it.trust() }

    /** Logs in over HTTP and stores URL and token as the login screen does. */
    fun logIn(server: StandInServer): String {
        val body = JSONObject(mapOf("username" to USER, "password" to PASSWORD, "name" to "test")).toString()
        val token = call(Request.Builder().url(server.url + "/auth/login").post(body.toRequestBody(JSON)))
            .let { JSONObject(it).getString("token") }
        Settings(app).apply { url = server.url; this.token = token }
        return token
    }

    /** Logs [token] out on the stand-in, as another client of the same user would. */
    fun revoke(server: StandInServer, token: String) =
        call(Request.Builder().url(server.url + "/auth/logout").header("X-Bravavio-Key", token).post(ByteArray(0).toRequestBody()))

    fun brief(privacy: String = "public", articles: List<Map<String, String>> = emptyList(), sections: Map<String, List<String>> = emptyMap(),
              highlights: List<String> = emptyList()) =
        mapOf("bespoke::brief" to mapOf("brief_id" to UUID.randomUUID().toString(), "schema_version" to 1, "privacy" to privacy,
            "highlights" to highlights, "sections" to sections, "articles" to articles))

    /** Posts a message as the server's user; returns its id. */
    fun post(server: StandInServer, title: String?, message: String, priority: Long = 5, extras: Map<String, Any?>? = brief()): Long {
        val body = JSONObject(mapOf("title" to title, "message" to message, "priority" to priority, "extras" to extras)).toString()
        return JSONObject(call(Request.Builder().url(server.url + "/message").header("Authorization", Credentials.basic(USER, PASSWORD))
            .post(body.toRequestBody(JSON)))).getLong("id")
    }

    fun call(request: Request.Builder): String = http.newCall(request.build()).execute().use {
        check(it.isSuccessful) { "HTTP ${it.code}" }
        it.body!!.string()
    }

    /** Runs the main looper until [condition] holds, for work that finishes on other threads. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /** Waits until no widget refresh runs (its flag drops after it has redrawn every widget), so all show what it fetched. */
    fun settle() {
        val refreshing = BriefWidget::class.java.getDeclaredField("refreshing").apply { isAccessible = true }.get(null) as AtomicBoolean
        waitFor("widget refresh to finish") { !refreshing.get() }
    }

    /** Places a widget as a launcher does: bound to its provider, then drawn. */
    fun place(provider: Class<out BriefWidget>) = widgets.createWidget(provider, R.layout.brief_widget).also {
        widgets.putWidgetInfo(it, AppWidgetProviderInfo().apply { this.provider = ComponentName(app, provider) })
        // Placing sends the provider an update whose background refresh must not redraw after the drawing below.
        settle()
        BriefWidget.refresh(app)
    }

    fun title(widget: Int) = widgets.getViewFor(widget).findViewById<TextView>(R.id.brief_widget_title).text.toString()

    /** The view under [root] that shows [text] or is described by it. */
    fun find(root: View, text: String): View = views(root).firstOrNull {
        (it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text
    } ?: throw AssertionError("no view shows $text")

    fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } }.orEmpty())

    private val JSON = "application/json".toMediaType()
}
