/*
 * Hands building the connection diagnostics text to the activity.
 */
package com.github.bravavio.brief

internal fun diagnosticsFor(activity: BriefActivity, status: String, lastReceived: Long): String {
    return activity.diagnostics(status, lastReceived)
}
