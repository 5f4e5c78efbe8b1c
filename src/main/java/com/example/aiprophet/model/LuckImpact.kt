package com.example.aiprophet.model

/**
 * 大运流年对健康的影响
 */
data class LuckImpact(
    val currentLuck: String,        // 当前大运
    val yearlyImpact: String,       // 流年影响
    val warnings: List<String>      // 健康提醒
)
