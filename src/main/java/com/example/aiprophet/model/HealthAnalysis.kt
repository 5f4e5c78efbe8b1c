package com.example.aiprophet.model

/**
 * 健康分析综合结果
 */
data class HealthAnalysis(
    val elementBalance: HealthElementBalance,
    val shiShenHealth: ShiShenHealth,
    val specialRelationships: SpecialRelationships,
    val dayMasterVitality: DayMasterVitality,
    val luckImpact: LuckImpact,
    val healthAdvice: HealthAdvice,
    val shiShenHealthTips: ShiShenHealthTips
)
