package com.github.bravavio.browser

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.bravavio.R

/** Shows one article; every navigation stays within what [ArticleUrl.allowed] accepts. */
open class ArticleBrowserActivity : AppCompatActivity() {
    private lateinit var web: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val protectedHosts = intent.getStringArrayListExtra(ArticleBrowser.PROTECTED_HOSTS).orEmpty().toSet()
        web = WebView(this)
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (ArticleUrl.allowed(request.url.toString(), protectedHosts) != null) return false
                Toast.makeText(this@ArticleBrowserActivity, R.string.article_browser_blocked, Toast.LENGTH_SHORT).show()
                return true
            }
        }
        setContentView(web)
        intent.getStringExtra(ArticleBrowser.URL)?.let(web::loadUrl)
    }

    @Deprecated("Back goes back in the page history first.")
    override fun onBackPressed() {
        if (web.canGoBack()) web.goBack() else super.onBackPressed()
    }
}
