package com.example.aiprophet.model

/**
 * 用户会话信息
 */
data class UserSession(
    val user: User,
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long // 过期时间戳
) {
    /**
     * 检查访问令牌是否已过期
     */
    fun isExpired(): Boolean = System.currentTimeMillis() >= expiresAt
    
    /**
     * 检查会话是否即将过期（距过期不足2小时）
     */
    fun isNearExpiry(): Boolean = System.currentTimeMillis() >= (expiresAt - 2 * 60 * 60 * 1000)
}
