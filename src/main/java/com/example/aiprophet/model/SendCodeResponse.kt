package com.example.aiprophet.model

// 响应体：用于发送验证码的响应
data class SendCodeResponse(
    val success: Boolean,
    val message: String,
    val codeId: String? = null, // 验证码标识
    val expiresIn: Int? = null // 验证码有效期
)
