package com.example.aiprophet.model

// 请求体：用于发送验证码
data class SendCodeRequest(
    val phoneNumber: String,
    val codeType: String = "LOGIN"
)
