package com.github.bravavio.brief

import com.github.bravavio.api.Api
import com.github.bravavio.api.ApiException
import com.github.bravavio.api.ClientFactory
import com.github.bravavio.client.api.MessageApi

/**
 * The client uses the passed token, not the session's current one; errors other than 404 reach the
 * caller.
 */
internal fun deleteMessageOnServer(activity: BriefActivity, token: String, item: BriefActivity.InboxItem) {
    val client = ClientFactory.clientToken(activity.session, token).createService(MessageApi::class.java)
    try {
        Api.execute(client.deleteMessage(item.messageId))
    } catch (exception: ApiException) {
        // A message that is already gone on the server counts as deleted.
        if (exception.code != 404) throw exception
    }
}
