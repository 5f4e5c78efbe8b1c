package com.example.aiprophet.model

/**
 * 最佳搭配分析结果
 */
data class BestMatchAnalysis(
    val bestElements: String,        // 最佳元素
    val avoidElements: String,       // 需要避免的元素
    val characterMatch: String,      // 性格匹配
    val zodiacMatch: String          // 生肖合为吉
)
