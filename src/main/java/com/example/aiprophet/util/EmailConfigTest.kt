/*
 * Reports the email settings, read through EmailConfig and directly from BuildConfig, either as
 * debug log lines or as a summary string. testEmailConfig only logs and returns nothing, while
 * getConfigSummary builds text without logging. Both call EmailConfig.isConfigValid for the
 * overall verdict.
 */
package com.example.aiprophet.util

import android.util.Log
import com.example.aiprophet.BuildConfig

/**
 * 邮箱配置测试类
 * 用于验证BuildConfig中的邮箱配置是否正确
 */
object EmailConfigTest {
    
    private const val TAG = "EmailConfigTest"
    
    /**
     * 测试邮箱配置
     */
    fun testEmailConfig() {
        Log.d(TAG, "=== 邮箱配置测试 ===")
        
        // 测试各个配置项
        Log.d(TAG, "发送邮箱: ${EmailConfig.SENDER_EMAIL}")
        Log.d(TAG, "接收邮箱: ${EmailConfig.RECEIVER_EMAIL}")
        Log.d(TAG, "SMTP主机: ${EmailConfig.SMTP_HOST}")
        Log.d(TAG, "SMTP端口: ${EmailConfig.SMTP_PORT}")
        // This status line checks for only one placeholder value, so an empty password shows 已配置
        // while the validity line below reports 无效.
        Log.d(TAG, "密码配置状态: ${if (EmailConfig.senderPassword == "your-qq-authorization-code") "未配置" else "已配置"}")
        Log.d(TAG, "配置有效性: ${if (EmailConfig.isConfigValid()) "有效" else "无效"}")
        
        // 显示BuildConfig中的实际值（用于调试）
        Log.d(TAG, "=== BuildConfig原始值 ===")
        // EmailConfig reads host and port from these same fields, so they match the lines above.
        Log.d(TAG, "BuildConfig.EMAIL_SENDER: ${BuildConfig.EMAIL_SENDER}")
        Log.d(TAG, "BuildConfig.EMAIL_RECEIVER: ${BuildConfig.EMAIL_RECEIVER}")
        Log.d(TAG, "BuildConfig.SMTP_HOST: ${BuildConfig.SMTP_HOST}")
        Log.d(TAG, "BuildConfig.SMTP_PORT: ${BuildConfig.SMTP_PORT}")
        // Only the password's length is logged, never its characters.
        Log.d(TAG, "BuildConfig.EMAIL_PASSWORD: ${if (BuildConfig.EMAIL_PASSWORD == "your-qq-authorization-code") "未配置" else "已配置(${BuildConfig.EMAIL_PASSWORD.length}位)"}")
        
        // The log level depends on a fresh isConfigValid call, which reads senderPassword again
        // through its getter.
        if (!EmailConfig.isConfigValid()) {
            Log.w(TAG, "警告: 邮箱配置无效，请检查build.gradle.kts中的配置")
            Log.w(TAG, "请确保EMAIL_PASSWORD字段配置了真实的QQ邮箱授权码")
        } else {
            Log.i(TAG, "邮箱配置验证通过，可以正常发送邮件")
        }
    }
    
    /**
     * 获取配置摘要信息
     */
    fun getConfigSummary(): String {
        // Each line ends with a newline from appendLine, so the returned text also ends with one.
        return buildString {
            appendLine("邮箱配置状态:")
            appendLine("- 发送邮箱: ${EmailConfig.SENDER_EMAIL}")
            appendLine("- 接收邮箱: ${EmailConfig.RECEIVER_EMAIL}")
            appendLine("- SMTP服务器: ${EmailConfig.SMTP_HOST}:${EmailConfig.SMTP_PORT}")
            appendLine("- 密码状态: ${if (EmailConfig.senderPassword == "your-qq-authorization-code") "未配置" else "已配置"}")
            appendLine("- 整体状态: ${if (EmailConfig.isConfigValid()) "✓ 有效" else "✗ 无效"}")
        }
    }
}
