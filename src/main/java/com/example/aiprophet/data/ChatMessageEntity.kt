/*
 * Room row for one chat message, keyed by a caller-supplied string id. createdAt defaults to the
 * object's construction time, apart from timestamp.
 */
package com.example.aiprophet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "chat_messages")
data class ChatMessageEntity(
    @PrimaryKey
    val id: String,
    val chartId: Long?, // null表示通用聊天记录
    val content: String,
    val timestamp: Long,
    val isUser: Boolean,
    val createdAt: Long = System.currentTimeMillis()
)
