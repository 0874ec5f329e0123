package com.github.bravavio.browser

import java.net.URI
import java.util.Locale

object ArticleUrl {
    fun host(uri: URI): String? = uri.host?.lowercase(Locale.ROOT)

    /** The URI of [url] if it is http(s) with a host that is not one of [protectedHosts], else null. */
    fun allowed(url: String, protectedHosts: Collection<String>): URI? {
        val uri = runCatching { URI(url) }.getOrNull() ?: return null
        val host = host(uri) ?: return null
        return uri.takeIf { it.scheme?.lowercase(Locale.ROOT) in setOf("http", "https") && host !in protectedHosts }
    }
}
