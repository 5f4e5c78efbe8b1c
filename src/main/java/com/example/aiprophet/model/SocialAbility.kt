package com.example.aiprophet.model

/**
 * 社交能力数据类
 */
data class SocialAbility(
    val expression: String,      // 表达能力
    val charisma: String,        // 个人魅力
    val networkSize: String,     // 朋友圈大小
    val depth: String            // 人际关系深度
)
