/*
 * Places widget providers, posts briefs to the server and checks what the widgets draw. refresh
 * keeps calling BriefWidget.requestRefresh until the title matches, because a request made while a
 * refresh runs is dropped, and then lets the remaining work settle. The first test covers the
 * logged-out title, highlights, provider metadata for each listed provider, and the tap that opens
 * the brief. The second covers views that depend on size, the fallback when a category is empty,
 * and how failed refreshes treat the stored brief.
 */
package com.github.bravavio.brief

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.github.bravavio.Harness
import com.github.bravavio.StandInTest
import com.github.bravavio.Harness.app
import com.github.bravavio.Harness.place
import com.github.bravavio.Harness.title
import com.github.bravavio.Harness.waitFor
import com.github.bravavio.Harness.widgets
import com.github.bravavio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest : StandInTest() {
    /**
     * Reads a text view from the view drawn for the placed widget id.
     */
    private fun view(widget: Int, id: Int) = widgets.getViewFor(widget).findViewById<TextView>(id)
    private fun body(widget: Int) = view(widget, R.id.brief_widget_body).text.toString()

    /** Asks for refreshes (one that comes while another runs is dropped) until the widget shows [expected] and all are drawn. */
    private fun refresh(widget: Int, expected: String) {
        waitFor("widget title $expected") {
            BriefWidget.requestRefresh(app)
            title(widget) == expected
        }
        Harness.settle()
    }

    @Test
    fun drawsRefreshesAndOpens() {
        val large = place(LargeBriefWidget::class.java)
        assertEquals("登录私人晨报", title(large))
        Harness.logIn(server)
        val id = Harness.post(server, "12月16日晨报", "全文", extras = Harness.brief(highlights = listOf("要点一", "要点二"),
            sections = mapOf("weather" to listOf("上海 晴 8°C"))))
        refresh(large, "12月16日晨报")
        // Highlights are drawn one per line, each behind a bullet.
        assertEquals("• 要点一\n• 要点二", body(large))
        // Every provider is registered with its provider info and draws; the weather ones show their section.
        val small = listOf(R.xml.brief_widget_small, R.xml.brief_widget_section_small)
        (listOf(BriefWidget::class.java, WideBriefWidget::class.java, LargeBriefWidget::class.java) + BriefWidget.categories.flatMap { it.sizes })
            .forEachIndexed { index, provider ->
                val info = app.packageManager.getReceiverInfo(ComponentName(app, provider), PackageManager.GET_META_DATA)
                // The provider's widget info resource, read from its receiver metadata.
                val xml = info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
                // Providers come in threes with the small one first, so indexes 0, 3, 6 and so on
                // must use a small info and all others must not. For example, BriefWidget at index
                // 0 must point at one of the two small resources.
                assertEquals(provider.simpleName, index % 3 == 0, xml in small)
                val widget = place(provider)
                val weather = provider.simpleName.contains("Weather")
                // A weather widget's title is the section name, not the brief title.
                assertEquals(if (weather) "天气" else "12月16日晨报", title(widget))
                if (weather) assertEquals("上海 晴 8°C", body(widget))
            }

        widgets.getViewFor(large).findViewById<View>(android.R.id.background).performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(BriefActivity::class.java.name, open.component!!.className)
        // The tap passes the shown brief's message id on to BriefActivity.
        assertEquals(id, open.getLongExtra(BriefState.MESSAGE_ID, 0))
    }

    @Test
    fun sizeCategoryAndFailureRules() {
        Harness.logIn(server)
        // Twenty lines, used both as highlights and as the china_stocks section.
        val lines = (1..20).map { "行情 $it" }
        Harness.post(server, "晨报", "正文", extras = Harness.brief(highlights = lines, sections = mapOf("china_stocks" to lines)))
        val compact = place(CompactChinaStocksBriefWidget::class.java)
        val wide = place(ChinaStocksBriefWidget::class.java)
        val large = place(LargeChinaStocksBriefWidget::class.java)
        val plain = place(WideBriefWidget::class.java)
        // The checks below rely on this refresh plus settling to have drawn all four placed
        // widgets.
        refresh(plain, "晨报")
        // The refresh word shows from 160dp wide.
        assertEquals(View.GONE, view(compact, R.id.brief_widget_refresh).visibility)
        assertEquals(View.VISIBLE, view(wide, R.id.brief_widget_refresh).visibility)
        assertEquals("中国大盘", title(large))
        // Highlights would start with a bullet, so a body made only of 行情 lines shows the section
        // rather than the highlights.
        assertTrue(body(wide).lines().all { it.startsWith("行情") })
        // Another category has no lines for this brief, so it falls back to the brief itself.
        assertEquals("晨报", title(place(GlobalMarketsBriefWidget::class.java)))

        // Any failure but 401/403 keeps what is shown; 401 clears the stored brief.
        server.down += "api.brief.example"
        // With api.brief.example answering 503, a single refresh runs and settles; there is no
        // loop because the title is expected to stay as it is.
        BriefWidget.requestRefresh(app)
        Harness.settle()
        assertEquals("晨报", title(plain))
        assertEquals(false, BriefState.latest(app) == null)
        server.down.clear()
        // Once the stored token is revoked, the next API call answers 401.
        Harness.revoke(server, com.github.bravavio.Settings(app).token!!)
        // Loops until the title drops to the generic one, since the first request may be dropped.
        refresh(plain, "私人晨报")
        assertNull(BriefState.latest(app))
    }
}
