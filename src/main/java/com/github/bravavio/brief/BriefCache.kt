package com.github.bravavio.brief

import android.content.Context
import java.io.File
import org.json.JSONArray

/** The inbox as last fetched, so the screen has something to show before the network answers. */
object BriefCache {
    private fun file(context: Context) = File(context.cacheDir, "brief-inbox.json")

    fun read(context: Context): List<BriefActivity.InboxItem> = runCatching {
        val items = JSONArray(file(context).readText())
        (0 until items.length()).map { BriefActivity.InboxItem(items.getJSONObject(it)) }
    }.getOrDefault(emptyList())

    fun write(context: Context, items: List<BriefActivity.InboxItem>) =
        file(context).writeText(JSONArray(items.map { it.json }).toString())

    fun clear(context: Context) {
        file(context).delete()
    }
}
