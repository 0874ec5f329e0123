/*
 * Recomputes the diagnostics label whenever the connection status or last-received time changes,
 * and writes it into the activity.
 */
package com.github.bravavio.brief

import kotlinx.coroutines.flow.combine

internal suspend fun observeConnectionLabel(activity: BriefActivity) {
    BriefState.connection
        .combine(BriefState.lastReceived) { status, last -> diagnosticsFor(activity, status, last) }
        .collect(ConnectionLabelCollector(activity))
}
