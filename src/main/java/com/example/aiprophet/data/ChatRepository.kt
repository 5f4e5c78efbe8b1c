/*
 * Wraps ChatMessageDao so callers deal in ChatMessage rather than stored entities: reads come back
 * as Flows whose lists are converted on every emission, and each write converts the message with
 * toEntity before passing it to the DAO.
 */
package com.example.aiprophet.data

import com.example.aiprophet.model.ChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ChatRepository(private val chatMessageDao: ChatMessageDao) {

    fun getMessagesByChartId(chartId: Long): Flow<List<ChatMessage>> {
        // Each list the DAO emits is converted element by element, so an empty result stays an
        // empty list.
        return chatMessageDao.getMessagesByChartId(chartId).map { entities ->
            entities.map { ChatMessage.fromEntity(it) }
        }
    }

    fun getGeneralMessages(): Flow<List<ChatMessage>> {
        return chatMessageDao.getGeneralMessages().map { entities ->
            entities.map { ChatMessage.fromEntity(it) }
        }
    }

    suspend fun saveMessage(message: ChatMessage) {
        chatMessageDao.insert(message.toEntity())
    }

    suspend fun updateMessage(message: ChatMessage) {
        chatMessageDao.update(message.toEntity())
    }

    suspend fun deleteMessage(message: ChatMessage) {
        chatMessageDao.delete(message.toEntity())
    }

    suspend fun deleteMessagesByChartId(chartId: Long) {
        chatMessageDao.deleteMessagesByChartId(chartId)
    }

    suspend fun deleteAllMessages() {
        chatMessageDao.deleteAllMessages()
    }
}
