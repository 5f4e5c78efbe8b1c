/*
 * Reports a login outcome; the user, the tokens and the expiry are nullable and default to null.
 */
package com.example.aiprophet.model

data class LoginResponse(
    val success: Boolean,
    val message: String,
    val user: User? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresIn: Long? = null
)
