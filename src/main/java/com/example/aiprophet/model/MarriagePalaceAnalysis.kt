package com.example.aiprophet.model

/**
 * 婚姻宫（日支）分析
 */
data class MarriagePalaceAnalysis(
    val palaceBranch: EarthlyBranch,     // 婚姻宫地支
    val godTypeInPalace: GodType,        // 婚姻宫十神
    val relationshipPattern: String,     // 关系模式
    val palaceStatus: String             // 宫位状态
)
