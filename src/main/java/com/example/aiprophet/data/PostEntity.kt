package com.example.aiprophet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 社区帖子。category 为 discovery / following / expert；每个分类有一条创始人帖子。
 */
@Entity(tableName = "posts")
data class PostEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val userId: String,
    val userName: String,
    val userAvatar: String? = null,
    val content: String,
    val imageUrl: String? = null,
    val likes: Int = 0,
    val comments: Int = 0,
    val isFounderPost: Boolean = false,
    val category: String = "discovery",
    val createdAt: Long = System.currentTimeMillis()
)
