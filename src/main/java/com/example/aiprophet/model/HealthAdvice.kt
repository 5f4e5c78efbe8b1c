/*
 * Holds four advice texts: diet, exercise, lifestyle and prevention.
 */
package com.example.aiprophet.model

data class HealthAdvice(
    val diet: String,
    val exercise: String,
    val lifestyle: String,
    val prevention: String
)
