package com.example.aiprophet.util

import com.example.aiprophet.BuildConfig

/**
 * 邮箱配置类
 */
object EmailConfig {
    
    // SMTP服务器配置（构建时由BuildConfig给出）
    val SMTP_HOST: String = BuildConfig.SMTP_HOST
    /**
     * Port 587 pairs with the STARTTLS setting in EmailService; a server that offers no STARTTLS
     * (the local test server on 3025) is spoken to in plain text.
     */
    val SMTP_PORT: String = BuildConfig.SMTP_PORT
    
    // 邮箱地址配置
    val SENDER_EMAIL: String = BuildConfig.EMAIL_SENDER
    val RECEIVER_EMAIL: String = BuildConfig.EMAIL_RECEIVER
    
    /**
     * 发送方邮箱授权码
     * 
     * 注意：实际发送邮件时，需要配置真实的QQ邮箱授权码
     */
    val senderPassword: String
        get() = BuildConfig.EMAIL_PASSWORD
    
    /**
     * 检查邮箱配置是否有效
     */
    fun isConfigValid(): Boolean {
        val password = senderPassword
        // Known placeholder codes are rejected by exact match, so any other non-empty password
        // passes.
        return SENDER_EMAIL.isNotEmpty() && 
               password != "your-qq-authorization-code" && 
               password != "test-authorization-code-16-chars" &&
               password.isNotEmpty() &&
               RECEIVER_EMAIL.isNotEmpty() &&
               SMTP_HOST.isNotEmpty() &&
               SMTP_PORT.isNotEmpty()
    }
}
