/*
 * Loads the inbox as JSON, asking only for entries since the cursor when one is given.
 */
package com.github.bravavio.brief

import org.json.JSONObject

internal fun fetchInboxPage(activity: BriefActivity, cursor: Long?): JSONObject {
    val query = cursor?.let { "?since=$it" }.orEmpty()
    return JSONObject(BriefTransport.fetch(activity.session, "/inbox$query"))
}
