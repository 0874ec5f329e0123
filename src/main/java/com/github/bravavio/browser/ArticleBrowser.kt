/*
 * Checks an article URL against protected hosts, made from serverOrigin plus a fixed list, and
 * then starts the browser activity for the device's API level. It passes the URL and host set as
 * extras.
 */
package com.github.bravavio.browser

import android.content.Context
import android.content.Intent
import android.os.Build
import java.net.URI

object ArticleBrowser {
    const val PROCESS_SUFFIX = ":article_web"
    const val URL = "com.github.bravavio.browser.URL"
    const val PROTECTED_HOSTS = "com.github.bravavio.browser.PROTECTED_HOSTS"

    fun open(context: Context, url: String, serverOrigin: String): Boolean {
        // ArticleUrl.host parses each origin. Origins that fail to parse are dropped instead of
        // failing the call.
        val protectedHosts = listOf(
            serverOrigin,
            "https://push.example-site.example",
            "https://api.example-site.example",
            "https://brief.example-site.example",
            "https://other-site.example",
        ).mapNotNull { runCatching { ArticleUrl.host(URI(it)) }.getOrNull() }.toSet()
        // When ArticleUrl.allowed rejects the URL, the method returns false and starts no
        // activity.
        val targetUrl = ArticleUrl.allowed(url, protectedHosts) ?: return false
        // API 28 and up use ArticleBrowserActivity, and older versions use the legacy subclass.
        val activity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ArticleBrowserActivity::class.java
        } else {
            LegacyArticleBrowserActivity::class.java
        }
        context.startActivity(Intent(context, activity)
            .putExtra(URL, targetUrl.toASCIIString())
            .putStringArrayListExtra(PROTECTED_HOSTS, ArrayList(protectedHosts)))
        return true
    }
}
