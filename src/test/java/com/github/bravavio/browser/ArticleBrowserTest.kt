/*
 * Opens an article from a brief in BriefActivity and checks ArticleBrowserActivity and
 * ArticleBrowser's link rules. browse posts a brief with one article, opens its row, taps the
 * article and builds the browser from the intent that tap started. web gives the page's WebView,
 * and request gives a minimal request for calling its client directly. The tests check back
 * navigation through WebView history and which links are opened or blocked, both before launch and
 * inside the page.
 */
package com.github.bravavio.browser

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.github.bravavio.Harness
import com.github.bravavio.StandInTest
import com.github.bravavio.Harness.app
import com.github.bravavio.Harness.find
import com.github.bravavio.Harness.waitFor
import com.github.bravavio.brief.BriefActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ArticleBrowserTest : StandInTest() {

    @Before
    fun start() {
        Harness.logIn(server)
    }

    private fun browse(): ArticleBrowserActivity {
        Harness.post(server, "晨报", "正文", extras = Harness.brief(articles = listOf(mapOf("title" to "原文", "url" to "https://news.example/a"))))
        val brief = Robolectric.buildActivity(BriefActivity::class.java).setup().get()
        // The row is only looked up once the inbox holds items.
        waitFor("inbox") { brief.inbox.isNotEmpty() }
        (find(brief.window.decorView, "● 晨报").parent as View).performClick()
        // Once the row is opened, the article title is the link to tap.
        find(brief.window.decorView, "原文").performClick()
        val intent = shadowOf(brief).nextStartedActivity
        assertEquals(ArticleBrowserActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ArticleBrowserActivity::class.java, intent).setup().get()
    }

    private fun ArticleBrowserActivity.web() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    /**
     * A main-frame GET with a user gesture, so only the URL decides what the client does.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun articleOpensInTheBrowserAndBackGoesThroughHistory() {
        val browser = browse()
        val web = browser.web()
        // On start the browser loads the article URL taken from the intent.
        assertEquals("https://news.example/a", shadowOf(web).lastLoadedUrl)
        web.loadUrl("https://news.example/b")
        // canGoBack is set on the shadow so that back has history to walk.
        shadowOf(web).setCanGoBack(true)
        browser.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        // With history, back steps the WebView and keeps the activity open; without it, back
        // finishes the activity.
        assertFalse(browser.isFinishing)
        shadowOf(web).setCanGoBack(false)
        browser.onBackPressed()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun protectedAndNonWebLinksAreRefused() {
        listOf(server.url + "/message", "https://API.example-site.example/x", "javascript:alert(1)", "mailto:a@news.example", "not a url").forEach {
            // The server's own URL, a capitalised host under example-site.example, non-web schemes
            // and text that is not a URL are each refused, so open returns false and starts
            // nothing.
            assertFalse(it, ArticleBrowser.open(app, it, server.url))
        }
        assertNull(shadowOf(app).nextStartedActivity)

        val web = browse().web()
        val client = shadowOf(web).webViewClient
        // Returning false lets the WebView load the page, so plain http to another host is
        // allowed.
        assertFalse(client.shouldOverrideUrlLoading(web, request("http://news.example/b")))
        listOf(server.url + "/stream", "https://push.example-site.example/", "javascript:alert(1)").forEach {
            // Returning true means the client took the load and blocked it; this holds for the
            // stream path, another host under example-site.example, and javascript:.
            assertTrue(it, client.shouldOverrideUrlLoading(web, request(it)))
        }
        // A blocked link also shows this toast.
        assertEquals("已阻止打开该链接", ShadowToast.getTextOfLatestToast())
    }
}
