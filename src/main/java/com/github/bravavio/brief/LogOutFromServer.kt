/*
 * Sends the logout request and wraps any thrown exception in a Result instead of propagating it.
 */
package com.github.bravavio.brief

import com.github.bravavio.api.Api
import com.github.bravavio.client.ApiClient
import com.github.bravavio.client.api.AuthApi

internal fun ApiClient.logOutFromServer() = runCatching {
    Api.execute(createService(AuthApi::class.java).logout())
}
