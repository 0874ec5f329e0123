package com.github.bravavio

import android.content.Context

/** The server URL and the client token of the logged-in user. */
class Settings(context: Context) {
    private val prefs = context.getSharedPreferences("bravavio", Context.MODE_PRIVATE)
    var url: String
        get() = prefs.getString("url", null).orEmpty()
        set(value) = prefs.edit().putString("url", value).apply()
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    fun tokenExists() = !token.isNullOrEmpty()

    fun clear() = prefs.edit().clear().apply()
}
