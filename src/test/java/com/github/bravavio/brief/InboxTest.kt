package com.github.bravavio.brief

import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.github.bravavio.Harness
import com.github.bravavio.StandInTest
import com.github.bravavio.Harness.app
import com.github.bravavio.Harness.find
import com.github.bravavio.Harness.waitFor
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.github.bravavio.service.WebSocketService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InboxTest : StandInTest() {
    private lateinit var token: String
    private val ids = mutableListOf<Long>()

    @Before
    fun start() {
        token = Harness.logIn(server)
        listOf("周一晨报", "周二晨报", "周三晨报").forEach {
            ids += Harness.post(server, it, "$it 正文", extras = Harness.brief(articles = listOf(mapOf("title" to "原文", "url" to "https://news.example/a"))))
        }
    }

    private fun open(intent: android.content.Intent? = null, briefs: Int = 3) = Robolectric.buildActivity(BriefActivity::class.java, intent).setup().get().also {
        waitFor("inbox") { it.inbox.size == briefs }
    }

    private fun BriefActivity.rows() = Harness.views(window.decorView).filterIsInstance<SwipeRevealRow>()
    private fun title(row: SwipeRevealRow) = ((row.getChildAt(1) as android.view.ViewGroup).getChildAt(0) as TextView).text.toString()
    private fun BriefActivity.titles() = rows().map(::title)

    @Test
    fun listsOpensAndMarksBriefsRead() {
        val activity = open()
        assertEquals(listOf("● 周三晨报", "● 周二晨报", "● 周一晨报"), activity.titles())
        (find(activity.window.decorView, "● 周二晨报").parent as View).performClick()
        assertEquals(listOf<String>(), activity.titles())
        find(activity.window.decorView, "周二晨报 正文")
        assertTrue(ids[1].toString() in BriefState.readIds(app))
        activity.onBackPressed()
        assertEquals(listOf("● 周三晨报", "周二晨报", "● 周一晨报"), activity.titles())

        // A notification's or widget's intent opens its brief.
        val fromNotification = open(BriefState.intent(app, null, ids[0]))
        assertEquals(ids[0], fromNotification.selected?.messageId)
        assertEquals(listOf<String>(), fromNotification.titles())
        find(fromNotification.window.decorView, "周一晨报 正文")
        assertTrue(ids[0].toString() in BriefState.readIds(app))
        // The cache shows the inbox before the network answers.
        assertEquals(3, BriefCache.read(app).size)
    }

    @Test
    fun untitledBriefShowsNoTitle() {
        // The brief API sends a brief without a title as "title": null.
        Harness.post(server, null, "无题正文")
        val widget = Harness.place(BriefWidget::class.java)
        assertEquals("", Harness.title(widget))
        assertEquals("● ", open(briefs = 4).titles().first())
    }

    private fun delete(activity: BriefActivity, shown: String) {
        val row = activity.rows().first { shown in title(it) }
        row.getChildAt(1).performLongClick()
        row.getChildAt(0).performClick()
        waitFor("delete") { activity.deleting.isEmpty() }
    }

    @Test
    fun deleteRemovesOnServerAndHandlesErrors() {
        val activity = open()
        delete(activity, "周三晨报")
        assertEquals(listOf("● 周二晨报", "● 周一晨报"), activity.titles())
        val gone = Request.Builder().url(server.url + "/message/${ids[2]}").header("X-Bravavio-Key", token).delete()
        assertEquals("HTTP 404", runCatching { Harness.call(gone) }.exceptionOrNull()?.message)

        // Deleted elsewhere: the server answers 404 and the brief leaves the list too.
        Harness.call(Request.Builder().url(server.url + "/message/${ids[1]}").header("X-Bravavio-Key", token).delete())
        delete(activity, "周二晨报")
        assertEquals(listOf("● 周一晨报"), activity.titles())

        // A revoked token and an unreachable server each keep the brief and say why.
        Harness.revoke(server, token)
        delete(activity, "周一晨报")
        assertEquals("登录已失效，请重新登录后再删除", ShadowToast.getTextOfLatestToast())
        server.close()
        delete(activity, "周一晨报")
        assertEquals("删除失败，请检查网络后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("● 周一晨报"), activity.titles())
        assertFalse(activity.deleting.contains(ids[0]))
    }

    @Test
    fun settingsPageShowsTheStreamAndSwitchesWidgetPreviews() {
        val widget = Harness.place(BriefWidget::class.java)
        Robolectric.buildService(WebSocketService::class.java).create().startCommand(0, 1)
        waitFor("stream") { BriefState.connection.value == "已连接" }
        Harness.post(server, "周四晨报", "正文")
        waitFor("brief on the widget") { Harness.title(widget) == "周四晨报" }
        // The brief also asked for a widget refresh; the switch below must not race it.
        Harness.settle()
        val activity = open(briefs = 4)
        find(activity.window.decorView, "设置").performClick()
        val label = activity.connectionLabel!!.text.toString()
        assertTrue(label, label.startsWith("连接状态：已连接\n最近接收：") && !label.endsWith("暂无"))
        (find(activity.window.decorView, "小组件显示晨报内容") as Switch).performClick()
        assertEquals("查看最新晨报", Harness.title(widget))
        activity.onBackPressed()
        assertEquals(null, activity.connectionLabel)
        assertEquals(4, activity.titles().size)
    }
}
