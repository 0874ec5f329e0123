/*
 * Fetches a resource from the brief API and returns its body as a UTF-8 string. fetch joins the
 * endpoint, the "/brief-api" prefix and the resource path, then read configures the connection,
 * sends the session token as a header, checks the status and reads the body. Widget callers get
 * shorter timeouts.
 */
package com.github.bravavio.brief

import android.net.Uri
import com.github.bravavio.BuildConfig
import com.github.bravavio.Settings
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object BriefTransport {
  fun fetch(session: Settings, resource: String, widget: Boolean = false): String {
    val endpoint = "https://api.brief.example"
      .ifEmpty { developmentEndpoint(session) }
    val connection = URL(endpoint + "/brief-api" + resource).openConnection() as HttpURLConnection
    return read(connection, session, widget)
  }

  // Derives the endpoint from the server URL; plain HTTP servers are reached on port 8082.
  private fun developmentEndpoint(session: Settings): String {
    val uri = Uri.parse(session.url)
    val host = requireNotNull(uri.host)
    require(uri.scheme == "https" || uri.scheme == "http")
    val url = Uri.Builder().scheme(uri.scheme)
      .encodedAuthority(
        when {
          // HTTPS keeps the server's authority, port included; other schemes get the host plus the
          // build-configured port, with a host containing a colon wrapped in brackets.
          uri.scheme == "https" -> uri.encodedAuthority
          ':' in host -> "[$host]:${BuildConfig.BRIEF_LOCAL_API_PORT}"
          else -> "$host:${BuildConfig.BRIEF_LOCAL_API_PORT}"
        }
      ).build()
    return url.toString()
  }

  @Throws(BriefResponse::class, IOException::class)
  private fun read(
    connection: HttpURLConnection,
    session: Settings,
    widget: Boolean
  ) =
    try {
      // Redirects are not followed, so a 3xx status fails the 200 check below.
      connection.instanceFollowRedirects = false
      connection.connectTimeout = if (widget) 3500 else 6000
      connection.readTimeout = if (widget) 3500 else 8000
      connection.setRequestProperty("X-Bravavio-Key", requireNotNull(session.token))
      // Any status other than 200 throws BriefResponse carrying that code before the body is read.
      if (connection.responseCode != HttpURLConnection.HTTP_OK) {
        throw BriefResponse(connection.responseCode)
      }
      connection.inputStream.use { input ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
          val count = input.read(buffer)
          if (count < 0) break
          // Response bodies are capped at 2,000,000 bytes.
          require(output.size() + count <= 2_000_000)
          output.write(buffer, 0, count)
        }
        String(output.toByteArray(), Charsets.UTF_8)
      }
    } finally {
      // Runs whether the body was read or an exception was thrown.
      connection.disconnect()
    }
}
