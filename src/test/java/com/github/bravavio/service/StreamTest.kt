/*
 * Runs WebSocketService against the server's stream and checks the notifications and BriefState it
 * produces for each posted message. service starts the service and waits until
 * BriefState.connection reports the connected text. The tests then post messages and wait on the
 * stream cursor, the stored message id or the notification count before asserting. Notifications
 * are looked up by the tag brief-<message id> with id 1, and the restart case relies on the
 * service resuming from its stored cursor.
 */
package com.github.bravavio.service

import android.app.Notification
import android.app.NotificationManager
import com.github.bravavio.Harness
import com.github.bravavio.StandInTest
import com.github.bravavio.Harness.app
import com.github.bravavio.Harness.waitFor
import com.github.bravavio.brief.BriefState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StreamTest : StandInTest() {
    /**
     * A getter, so each read sees the current shadow state.
     */
    private val manager get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val notifications get() = manager.allNotifications
    /**
     * The title and text of the notification for one message, looked up by tag and id 1.
     */
    private fun shown(id: Long) = manager.getNotification("brief-$id", 1).let { it.title() to it.text() }

    @Before
    fun start() {
        Harness.logIn(server)
    }

    /**
     * Each call builds a new service; the wait makes sure later posts reach an open stream.
     */
    private fun service() = Robolectric.buildService(WebSocketService::class.java).create().startCommand(0, 1).also {
        waitFor("stream connected") { BriefState.connection.value == "已连接" }
    }

    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)
    private fun Notification.text() = extras.getString(Notification.EXTRA_TEXT)

    @Test
    fun briefFromTheStreamIsNotified() {
        val stream = service()
        val id = Harness.post(server, "今日晨报", "美股收涨，A股震荡。")
        // The service moves the cursor after it has handled the message.
        waitFor("brief handled") { BriefState.streamCursor(app, 0) == id }
        assertEquals(1, notifications.size)
        assertEquals("今日晨报" to "美股收涨，A股震荡。", shown(id))
        // The service records when a message last arrived.
        assertEquals(true, BriefState.lastReceived.value > 0)
        stream.destroy()
        // Destroying the service closes the stream and resets the connection text.
        assertEquals("未连接", BriefState.connection.value)
    }

    @Test
    fun privacyPriorityAndCursorRules() {
        val stream = service()
        val hidden = Harness.post(server, "隐藏标题", "隐藏正文", extras = Harness.brief("hidden"))
        val title = Harness.post(server, "只显示标题", "不显示正文", extras = Harness.brief("title"))
        val unknown = Harness.post(server, "未知级别", "正文", extras = Harness.brief("secret"))
        waitFor("three notifications") { notifications.size == 3 }
        // The hidden level replaces both title and text with generic ones.
        assertEquals("私人晨报" to "点击查看晨报", shown(hidden))
        assertEquals("只显示标题" to "点击查看晨报", shown(title))
        // An unknown level is handled like hidden.
        assertEquals("私人晨报" to "点击查看晨报", shown(unknown))

        // Priority 0 stores the brief without a notification; a message without the brief extra changes nothing.
        val quiet = Harness.post(server, "静默", "正文", priority = 0)
        // message_id in the BriefState prefs tracks the stored brief, so waiting on it shows that
        // the quiet brief was kept.
        waitFor("quiet brief stored") { BriefState.prefs(app).getLong("message_id", 0) == quiet }
        val stored = BriefState.latest(app)
        val plain = Harness.post(server, "普通消息", "不是晨报", extras = null)
        // The cursor still moves for a message that is not a brief.
        waitFor("plain message received") { BriefState.streamCursor(app, 0) == plain }
        assertEquals(3, notifications.size)
        assertEquals(stored, BriefState.latest(app))

        // After a restart only what came after the cursor arrives.
        stream.destroy()
        val missed = Harness.post(server, "错过的晨报", "补发", extras = Harness.brief("public"))
        // The new service opens the stream from its stored cursor, and the server replays only
        // messages with a higher id.
        service()
        waitFor("missed brief") { BriefState.streamCursor(app, 0) == missed }
        assertEquals(4, notifications.size)
        // The public level shows title and text as posted.
        assertEquals("错过的晨报" to "补发", shown(missed))
    }

    @Test
    fun testNotificationIsPosted() {
        BriefState.testNotification(app)
        // The local test notification uses its own tag rather than a message id.
        assertEquals("私人晨报" to "本机通知测试", manager.getNotification("brief-local-test", 1).let { it.title() to it.text() })
    }
}
