package com.example.aiprophet.model

/**
 * 个性分析
 */
data class PersonalityAnalysis(
    val dayMasterAnalysis: DayMasterAnalysis,
    val elementBalanceAnalysis: ElementBalanceAnalysis,
    val godTypeAnalysis: GodTypeAnalysis,
    val comprehensiveAnalysis: String
)
