/*
 * Carries a phone number and verification code for login, with optional device fields that default
 * to null.
 */
package com.example.aiprophet.model

data class LoginRequest(
    val phoneNumber: String,
    val verificationCode: String,
    val deviceId: String? = null,
    val deviceInfo: String? = null
)
