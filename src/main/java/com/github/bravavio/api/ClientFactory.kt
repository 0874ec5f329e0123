package com.github.bravavio.api

import com.github.bravavio.Settings
import com.github.bravavio.client.ApiClient

object ClientFactory {
    fun clientToken(settings: Settings, token: String?) = ApiClient(settings.url, token)
}
