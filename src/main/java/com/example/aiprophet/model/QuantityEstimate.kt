package com.example.aiprophet.model

/**
 * 感情数量预测
 */
data class QuantityEstimate(
    val baseCount: String,           // 基础数量
    val potentialAddition: String,   // 潜在增长
    val genderTendency: String       // 性别倾向
)
