/*
 * Holds wealth-advice text; the three optional parts default to empty strings.
 */
package com.example.aiprophet.model

data class WealthStrategy(
    val core: String,
    val assetAllocation: String,
    val recommend: String = "",
    val warning: String = "",
    val treasuryAdvice: String = "" // 库藏建议
)
