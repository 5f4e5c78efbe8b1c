package com.example.aiprophet.model

/**
 * 大运周期对父母的影响
 */
data class ParentCycleAnalysis(
    val currentPeriod: String,      // 当前大运
    val fatherInfluence: String,    // 对父亲影响
    val motherInfluence: String,    // 对母亲影响
    val suggestions: String         // 建议
)
