/*
 * BriefState keeps the daily-brief state for the current account in SharedPreferences. It turns
 * stream messages that carry a "bespoke::brief" extra into widget data and notifications, and it
 * builds the intents that open BriefActivity. Stored data is tied to a scope hash of the server
 * URL and token, and scoped() wipes the store whenever that hash changes. receive and updateWidget
 * both write through putWidgetData, guarded by message_id so that older data never replaces newer
 * data. Methods marked @Synchronized share the object's lock, so their read-modify-write sequences
 * on the store do not interleave.
 */
package com.github.bravavio.brief

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import androidx.core.app.NotificationCompat
import com.github.bravavio.R
import com.github.bravavio.Settings
import com.github.bravavio.client.model.Message
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject

object BriefState {
    const val CHANNEL = "bespoke_daily_brief_v1"
    const val UPDATED = "com.github.bravavio.BRIEF_UPDATED"
    const val ID = "brief_id"
    const val MESSAGE_ID = "brief_message_id"
    /**
     * Matches a lowercase UUID laid out 8-4-4-4-12 in hex; uppercase digits fail the match.
     */
    private val validId = Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")
    val connection = MutableStateFlow("未连接")
    val lastReceived = MutableStateFlow(0L)
    fun prefs(context: Context) = context.getSharedPreferences("bespoke_brief", Context.MODE_PRIVATE)

    /**
     * Hashes url, a newline and the token (empty when null) with SHA-256, then Base64-encodes the
     * digest on one line. A change to either the URL or the token gives a different scope.
     */
    private fun scope(context: Context) = Settings(context).run {
        MessageDigest.getInstance("SHA-256").digest(("$url\n${token.orEmpty()}").toByteArray())
            .let { Base64.encodeToString(it, Base64.NO_WRAP) }
    }

    /**
     * On a scope mismatch this clears every key, including the brief id, seen, read ids and
     * cursor, before writing the new scope. Callers therefore never read another account's data.
     */
    @Synchronized fun scoped(context: Context): SharedPreferences = prefs(context).also { store ->
        val current = scope(context)
        if (store.getString("scope", null) != current) store.edit().clear().putString("scope", current).apply()
    }

    /**
     * Prefers stream_cursor, then the last brief's message_id, then fallback. For example, a store
     * holding only message_id 50 returns 50.
     */
    fun streamCursor(context: Context, fallback: Long): Long = scoped(context).let { store ->
        store.getLong("stream_cursor", store.getLong("message_id", fallback))
    }

    @Synchronized fun rememberCursor(context: Context, id: Long) {
        if (!Settings(context).tokenExists()) return
        val store = scoped(context)
        // The cursor only moves forward: after 12 is stored, a call with 10 is ignored. The -1
        // default lets id 0 be stored first.
        if (id > store.getLong("stream_cursor", -1)) store.edit().putLong("stream_cursor", id).apply()
    }

    fun testNotification(context: Context) {
        ensureChannel(context)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_brief_notification).setContentTitle("私人晨报")
            .setContentText("本机通知测试").setAutoCancel(true).setContentIntent(pending(context, null)).build()
        // The tag "brief-local-test" keeps this test notification apart from the per-message
        // "brief-<id>" tags.
        context.getSystemService(NotificationManager::class.java).notify("brief-local-test", 1, notification)
    }

    /**
     * Reads prefs directly rather than through scoped(), so checking never clears the store. It
     * returns null when there is no token or the stored scope is stale.
     */
    fun latest(context: Context): String? {
        val store = prefs(context)
        return if (Settings(context).tokenExists() && store.getString("scope", null) == scope(context))
            store.getString(ID, null) else null
    }

    fun intent(context: Context, id: String? = null, messageId: Long = 0) =
        Intent(context, BriefActivity::class.java).apply {
            // The id and messageId in the data URI make each brief's intent distinct. Without
            // them, pending() with request code 0 and FLAG_UPDATE_CURRENT would reuse one
            // PendingIntent and overwrite its extras.
            data = Uri.parse("bespoke://brief/${id ?: "latest"}/$messageId")
            putExtra(ID, id); putExtra(MESSAGE_ID, messageId)
        }

    fun pending(context: Context, id: String?, messageId: Long = 0) =
        PendingIntent.getActivity(context, 0, intent(context, id, messageId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    fun readIds(context: Context): Set<String> =
        scoped(context).getStringSet("read_message_ids", emptySet()).orEmpty().toSet()

    @Synchronized fun markRead(context: Context, messageId: Long) {
        if (messageId <= 0 || !Settings(context).tokenExists()) return
        val ids = (readIds(context) + messageId.toString())
            .sortedByDescending { it.toLongOrNull() ?: 0L }.take(2000).toSet()
        scoped(context).edit().putStringSet("read_message_ids", ids).apply()
        // The tag and id 1 match what receive posts, so reading a brief dismisses its
        // notification.
        context.getSystemService(NotificationManager::class.java).cancel("brief-$messageId", 1)
    }

    @Suppress("UNCHECKED_CAST") fun briefId(message: Message): String? {
        val meta = message.extras?.get("bespoke::brief") as? Map<String, Any?> ?: return null
        val id = meta["brief_id"] as? String ?: return null
        // schema_version must be a number whose toInt() is 1, so 1.0 is accepted as well. The id
        // must also match validId.
        return id.takeIf { validId.matches(it) && (meta["schema_version"] as? Number)?.toInt() == 1 }
    }
    fun ensureChannel(context: Context) {
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL, "每日晨报", NotificationManager.IMPORTANCE_HIGH).apply { setShowBadge(true) })
    }
    /**
     * Returns false only when the message has no brief extra. Every other path returns true,
     * meaning the message was consumed even if it was ignored.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized fun receive(context: Context, message: Message): Boolean {
        val brief = message.extras?.get("bespoke::brief") as? Map<String, Any?> ?: return false
        val id = briefId(message) ?: return true
        if (!Settings(context).tokenExists()) return true
        val store = scoped(context)
        // Entries are stored as "briefId:messageId". An entry without ':' or with a non-numeric
        // tail is dropped here.
        val seen = store.getStringSet("seen", emptySet()).orEmpty().mapNotNull { entry ->
            entry.substringAfter(':', "").toLongOrNull()?.let { entry.substringBefore(':') to it }
        }
        // A message id already seen is skipped, so a redelivered message neither rewrites the
        // widget data nor notifies again.
        if (seen.any { it.second == message.id }) return true
        // Only the 128 highest message ids are kept.
        val nextSeen = (seen + (id to message.id)).sortedByDescending { it.second }.take(128)
            .map { "${it.first}:${it.second}" }.toSet()
        store.edit().putStringSet("seen", nextSeen).also { edit ->
        if (message.id >= store.getLong("message_id", 0)) {
            // The widget data changes only when the message is not older than the stored one. When
            // the brief id changes, the sections written by updateWidget for the previous brief
            // are dropped.
            if (id != store.getString(ID, null)) edit.remove("widget_sections")
            putWidgetData(edit, id, message.id, System.currentTimeMillis(),
                brief["privacy"] as? String, message.title.orEmpty(), message.message)
        }
        }.apply()
        BriefWidget.refresh(context)
        BriefWidget.requestRefresh(context)
        // A null or non-positive priority still updates the widget but posts no notification.
        if ((message.priority ?: 0L) <= 0) return true
        val manager = context.getSystemService(NotificationManager::class.java)
        ensureChannel(context)
        // hidden and unknown values give 0, title gives 1, public gives 2. At 1 or 2 the message
        // title (up to 200 chars) is shown; only at 2 is the message body (up to 400 chars) shown.
        val privacyIndex = privacyLevels.indexOf(brief["privacy"]).coerceAtLeast(0)
        val appName = context.getString(R.string.app_name)
        val title =
            if (privacyIndex > 0) message.title?.take(200) ?: appName else appName
        val body = if (privacyIndex == 2) message.message.take(400) else "点击查看晨报"
        val publicNotification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_brief_notification)
            .setContentTitle(title).setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body)).build()
        manager.notify("brief-${message.id}", 1, NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_brief_notification).setContentTitle(title)
            .setContentText(body).setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setWhen(System.currentTimeMillis()).setAutoCancel(true).setNumber(1)
            .setVisibility(if (privacyIndex == 2) Notification.VISIBILITY_PUBLIC else Notification.VISIBILITY_PRIVATE)
            .setPublicVersion(publicNotification).setContentIntent(pending(context, id, message.id)).build())
        return true
    }
    private val privacyLevels = listOf("hidden", "title", "public")

    private fun putWidgetData(edit: SharedPreferences.Editor, id: String, messageId: Long,
                              updated: Long, privacy: String?, title: String, body: String) {
        // Title and body are stored only for briefs marked public.
        edit.putString(ID, id).putLong("message_id", messageId)
            .putLong("updated", updated)
        if (privacy == "public") {
            edit.putString("public_title", title.take(160))
                .putString("public_body", body.take(5000))
        } else edit.remove("public_title").remove("public_body")
    }

    /**
     * A null expected token, or one that differs from the current token, means the row belongs to
     * another session and is discarded.
     */
    @Synchronized fun updateWidget(context: Context, row: JSONObject, expectedToken: String?) {
        if (Settings(context).token != expectedToken || expectedToken == null) return
        val id = row.optString(ID)
        if (!validId.matches(id)) return
        val store = scoped(context)
        val messageId = row.optLong("message_id", -1)
        // A missing message_id reads as -1, which is always below the stored value. An equal id is
        // accepted and refreshes the data.
        if (messageId < store.getLong("message_id", 0)) return
        val edit = store.edit()
        // show_preview set to true forces the public level whatever privacy says.
        val privacy = if (row.optBoolean("show_preview")) "public" else row.optString("privacy")
        val highlights = row.optJSONArray("highlights")
        // When highlights is present and non-empty, each entry is cut to 180 chars and joined by
        // newlines; otherwise body is used.
        val body = if (highlights != null && highlights.length() > 0)
            (0 until highlights.length()).joinToString("\n") { highlights.optString(it).take(180) }
        else row.optString("body")
        // sent is in seconds, so 1700000000 becomes 1700000000000 ms. A missing value gives 0.
        // A title sent as null is stored empty, as a stream message without a title is.
        putWidgetData(edit, id, messageId, row.optLong("sent") * 1000,
            privacy, if (row.isNull("title")) "" else row.optString("title"), body)
        // Sections are kept only for public briefs.
        val sections = row.optJSONObject("sections")
        if (sections != null && privacy == "public") edit.putString("widget_sections", sections.toString())
        else edit.remove("widget_sections")
        edit.apply()
    }

    fun widgetLines(preferences: SharedPreferences, key: String): Sequence<String> {
        val raw = preferences.getString("widget_sections", null) ?: return emptySequence()
        val array = JSONObject(raw).optJSONArray(key) ?: return emptySequence()
        // At most 30 lines are returned, each cut to 180 chars. A missing sections blob or key
        // yields an empty sequence.
        return (0 until array.length().coerceAtMost(30)).asSequence()
            .map { array.optString(it).take(180) }
    }

    @Synchronized fun clear(context: Context) {
        // This also removes the scope key, so the next scoped() call writes the current scope
        // again. cancelAll removes every notification this app has posted, the test one included.
        prefs(context).edit().clear().apply()
        BriefCache.clear(context)
        lastReceived.value = 0
        context.getSystemService(NotificationManager::class.java).cancelAll()
        BriefWidget.refresh(context)
    }
}
