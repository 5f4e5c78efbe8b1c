/*
 * Sends one user-feedback message over SMTP using the host, port, addresses and password in
 * EmailConfig. sendFeedbackEmail builds the session properties and a Session whose authenticator
 * supplies the sender address and password. It then creates a plain-text MimeMessage whose body
 * comes from buildEmailContent and hands it to Transport.send. Any exception is logged by kind and
 * turned into false, so callers see only a Boolean. isEmailConfigValid simply forwards to
 * EmailConfig, and sendFeedbackEmail does not call it.
 */
package com.example.aiprophet.util

import android.util.Log
import java.net.ConnectException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Properties
import javax.mail.AuthenticationFailedException
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 邮件发送服务
 */
object EmailService {
    
    /**
     * 发送反馈邮件
     * @param errorType 错误类型
     * @param problemDescription 问题描述
     * @param birthTime 出生时间
     * @param birthPlace 出生地点
     * @return 是否发送成功
     */
    suspend fun sendFeedbackEmail(
        errorType: String,
        problemDescription: String,
        birthTime: String,
        birthPlace: String
    ): Boolean = withContext(Dispatchers.IO) {
        // withContext(Dispatchers.IO) moves the blocking network work off the caller's thread; the
        // last value of the try or catch block, true or false, is the result.
        try {
            val properties = Properties().apply {
                put("mail.smtp.auth", "true")
                // STARTTLS upgrades the plain connection before login, and the TLSv1.2 setting
                // limits the protocol used for that upgrade.
                put("mail.smtp.starttls.enable", "true")
                put("mail.smtp.host", EmailConfig.SMTP_HOST)
                put("mail.smtp.port", EmailConfig.SMTP_PORT)
                put("mail.smtp.ssl.protocols", "TLSv1.2")
                // 校验服务器证书与主机名
                put("mail.smtp.ssl.checkserveridentity", "true")
            }
            
            // The authenticator is asked for credentials when the transport logs in, because
            // mail.smtp.auth is true.
            val session = Session.getInstance(properties, object : Authenticator() {
                override fun getPasswordAuthentication(): PasswordAuthentication {
                    return PasswordAuthentication(EmailConfig.SENDER_EMAIL, EmailConfig.senderPassword)
                }
            })
            
            val message = MimeMessage(session).apply {
                setFrom(InternetAddress(EmailConfig.SENDER_EMAIL))
                setRecipients(
                    Message.RecipientType.TO,
                    InternetAddress.parse(EmailConfig.RECEIVER_EMAIL)
                )
                setSubject("AI命理App用户反馈 - $errorType")
                
                val content = buildEmailContent(errorType, problemDescription, birthTime, birthPlace)
                setContent(content, "text/plain; charset=utf-8")
            }
            
            Transport.send(message)
            true
        } catch (e: Exception) {
            Log.e("EmailService", "邮件发送失败", e)
            
            // 记录详细错误信息
            when (e) {
                is AuthenticationFailedException -> {
                    Log.e("EmailService", "邮箱认证失败，请检查邮箱地址和授权码")
                }
                is MessagingException -> {
                    Log.e("EmailService", "邮件服务异常: ${e.message}")
                }
                is ConnectException -> {
                    Log.e("EmailService", "网络连接失败，请检查网络连接")
                }
                else -> {
                    Log.e("EmailService", "未知错误: ${e.message}")
                }
            }
            
            false
        }
    }
    
    /**
     * 构建邮件内容
     */
    private fun buildEmailContent(
        errorType: String,
        problemDescription: String,
        birthTime: String,
        birthPlace: String
    ): String {
        return buildString {
            appendLine("AI命理App用户反馈")
            appendLine("=".repeat(50))
            appendLine()
            appendLine("错误类型：$errorType")
            appendLine()
            appendLine("问题描述：")
            appendLine(problemDescription)
            appendLine()
            appendLine("命盘信息：")
            appendLine("出生时间：$birthTime")
            appendLine("出生地点：$birthPlace")
            appendLine()
            // A new SimpleDateFormat is made per call, and it uses the device's default locale and
            // time zone for the timestamp.
            appendLine("提交时间：${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())}")
            appendLine()
            appendLine("感谢您的反馈，我们会尽快处理！")
        }
    }
    
    /**
     * 检查邮箱配置是否有效
     */
    fun isEmailConfigValid(): Boolean {
        return EmailConfig.isConfigValid()
    }
}
