/*
 * Room DAO for chat_messages rows. A null chartId marks general chat, and a non-null one ties a
 * message to a chart. Both reads return Flows ordered oldest first by timestamp.
 */
package com.example.aiprophet.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ChatMessageDao {
    @Query("SELECT * FROM chat_messages WHERE chartId = :chartId ORDER BY timestamp ASC")
    fun getMessagesByChartId(chartId: Long): Flow<List<ChatMessageEntity>>
    
    /**
     * IS NULL is needed because comparing with = never matches NULL in SQL, so general messages
     * cannot be read through getMessagesByChartId.
     */
    @Query("SELECT * FROM chat_messages WHERE chartId IS NULL ORDER BY timestamp ASC")
    fun getGeneralMessages(): Flow<List<ChatMessageEntity>>
    
    @Insert
    suspend fun insert(message: ChatMessageEntity)
    
    @Insert
    suspend fun insertAll(messages: List<ChatMessageEntity>)
    
    @Update
    suspend fun update(message: ChatMessageEntity)
    
    @Delete
    suspend fun delete(message: ChatMessageEntity)
    
    @Query("DELETE FROM chat_messages")
    suspend fun deleteAllMessages()
    
    @Query("DELETE FROM chat_messages WHERE chartId = :chartId")
    suspend fun deleteMessagesByChartId(chartId: Long)
    
    /**
     * Changes only content for the given id and leaves timestamp alone; an unknown id updates no
     * row.
     */
    @Query("UPDATE chat_messages SET content = :content WHERE id = :messageId")
    suspend fun updateMessageContent(messageId: String, content: String)
}
