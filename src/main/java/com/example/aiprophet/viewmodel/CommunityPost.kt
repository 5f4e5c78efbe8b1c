/*
 * Holds one community post's author, publish date and time, text and counters, plus optional
 * image, like flag, gender and day-master fields with defaults.
 */
package com.example.aiprophet.viewmodel

data class CommunityPost(
    val id: Long,
    val authorName: String,
    val authorAvatar: Int,
    val publishDate: String,
    val publishTime: String,
    val content: String,
    val likeCount: Int,
    val commentCount: Int,
    val shareCount: Int,
    val hasImage: Boolean = false, // 是否有照片
    val imageRes: Int? = null, // 照片资源（如果有照片）
    val isLiked: Boolean = false, // 是否被点赞
    val gender: String = "男", // 性别（男/女）
    val dayMaster: String = "" // 日主
)
