package com.github.bravavio.client.model

/** A message as the server sends it on the stream. */
data class Message(
    val id: Long,
    val title: String?,
    val message: String,
    val priority: Long?,
    val extras: Map<String, Any?>?,
)
