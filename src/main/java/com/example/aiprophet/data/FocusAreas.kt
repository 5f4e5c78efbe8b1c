package com.example.aiprophet.data

/**
 * 关注维度配置：各维度吉神加分的倍数
 */
data class FocusAreas(
    val career: Double = 1.0,
    val relationship: Double = 1.0,
    val wealth: Double = 1.0,
    val health: Double = 1.0
)
