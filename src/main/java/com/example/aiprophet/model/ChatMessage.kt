/*
 * Chat message kept in memory that converts to and from the Room row ChatMessageEntity. toEntity
 * and fromEntity copy the same five fields by name in both directions, and a null chartId is
 * passed through as is.
 */
package com.example.aiprophet.model

import com.example.aiprophet.data.ChatMessageEntity

/**
 * 聊天消息数据类
 * 
 * 讲解：
 * 1. data class - Kotlin的数据类，自动生成equals、hashCode、toString等方法
 */
data class ChatMessage(
    val id: String,           // 消息唯一ID
    val content: String,      // 消息内容
    val timestamp: Long,      // 时间戳
    val isUser: Boolean,      // true=用户消息
    val chartId: Long? = null // 所属命盘ID
) {
    /**
     * 获取显示用的内容
     */
    fun getDisplayContent(): String {
        // Returns the stored content unchanged, so the displayed text is the same as the saved
        // text.
        return content
    }
    
    /**
     * 转换为 Room 实体
     */
    fun toEntity(): ChatMessageEntity {
        // Named arguments keep each field matched, even though the entity takes chartId in a
        // different position.
        return ChatMessageEntity(
            id = id,
            chartId = chartId,
            content = content,
            timestamp = timestamp,
            isUser = isUser
        )
    }
    
    companion object {
        /**
         * 从 Room 实体转换
         */
        fun fromEntity(entity: ChatMessageEntity): ChatMessage {
            return ChatMessage(
                id = entity.id,
                content = entity.content,
                timestamp = entity.timestamp,
                isUser = entity.isUser,
                chartId = entity.chartId
            )
        }
    }
}
