/*
 * Deletes one inbox message on the server off the main thread, then removes it from the local
 * list, dismisses its notification and redraws the inbox. Any failure becomes a toast, and the
 * finally block resets the row's deleting state on every path.
 */
package com.github.bravavio.brief

import android.app.NotificationManager
import android.widget.Toast
import com.github.bravavio.api.ApiException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteMessageAndUpdate(
    activity: BriefActivity,
    token: String,
    item: BriefActivity.InboxItem,
    row: SwipeRevealRow,
) {
    try {
        withContext(Dispatchers.IO) { deleteMessageOnServer(activity, token, item) }
        // Skip local changes if the session token changed while the request ran; the finally block
        // still clears the deleting state.
        if (token != activity.session.token) return
        activity.inbox = activity.inbox.filterNot { it.messageId == item.messageId }
        // Dismiss the system notification shown for the deleted message.
        activity.getSystemService(NotificationManager::class.java)
            ?.cancel("brief-" + item.messageId, 1)
        // Redraw only when the inbox list itself is on screen.
        if (activity.page == "inbox" && activity.selected == null) activity.show()
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Exception) {
        val code = (cause as? ApiException)?.code
        // Authentication failures get their own message.
        val message = if (code == 401 || code == 403) "登录已失效，请重新登录后再删除" else "删除失败，请检查网络后重试"
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    } finally {
        activity.deleting.remove(item.messageId)
        row.setDeleting(false)
    }
}
