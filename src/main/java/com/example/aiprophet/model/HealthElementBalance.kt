package com.example.aiprophet.model

/**
 * 五行健康平衡结果
 */
data class HealthElementBalance(
    // 五行数量
    val distribution: Map<String, Int>,
    // 五行失衡分析
    val imbalanceAnalysis: String,
    // 健康影响描述
    val healthImpact: String
)
