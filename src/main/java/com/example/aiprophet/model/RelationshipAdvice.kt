package com.example.aiprophet.model

/**
 * 情感建议
 */
data class RelationshipAdvice(
    val generalAdvice: List<String>,
    val specificAdvice: List<String>,
    val longTermAdvice: List<String>
)
