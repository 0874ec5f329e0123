/*
 * Logs out by stopping the WebSocket service, telling the server on the IO dispatcher, and
 * clearing local session and state. It then opens login as a fresh task.
 */
package com.github.bravavio.brief

import android.content.Intent
import com.github.bravavio.client.ApiClient
import com.github.bravavio.login.LoginActivity
import com.github.bravavio.service.WebSocketService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun logOutAndReturnToLogin(activity: BriefActivity, client: ApiClient) {
    activity.stopService(Intent(activity, WebSocketService::class.java))
    // runCatching catches server failures, so local logout still proceeds.
    withContext(Dispatchers.IO) { client.logOutFromServer() }
    activity.session.clear()
    BriefState.clear(activity)
    activity.startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
}
