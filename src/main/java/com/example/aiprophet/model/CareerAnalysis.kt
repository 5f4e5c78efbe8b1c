package com.example.aiprophet.model

/**
 * 事业分析
 */
data class CareerAnalysis(
    val dayMasterCareer: DayMasterCareer,
    val godTypeCareer: GodTypeCareer,
    val elementBalance: ElementBalance,
    val youthCareer: YouthCareer
)
