/*
 * Writes each emitted string into the activity's connection label; a null label ignores it.
 */
package com.github.bravavio.brief

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionLabelCollector(private val activity: BriefActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        activity.connectionLabel?.text = value
    }
}
