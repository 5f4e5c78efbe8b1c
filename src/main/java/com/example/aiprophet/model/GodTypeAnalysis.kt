package com.example.aiprophet.model

/**
 * 十神分析结果
 */
data class GodTypeAnalysis(
    val godTypeDetails: Map<GodType, GodTypeDetail>
)
