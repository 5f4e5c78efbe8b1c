/*
 * An immutable record for one feed post: its author, its time, its content, and its like, comment
 * and share counts.
 */
package com.example.aiprophet.ui.compose.screens

data class PostItem(
    val id: String,
    val userName: String,
    val userAvatar: String,
    val postTime: String,
    val content: String,
    val likeCount: Int,
    val commentCount: Int,
    val shareCount: Int
)
