/*
 * Generic response wrapper holding a success flag, a message, and an optional payload and
 * timestamp, both defaulting to null.
 */
package com.example.aiprophet.model

data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T? = null,
    val timestamp: String? = null
)
