package com.example.aiprophet.model

/**
 * 婚恋分析综合结果
 */
data class MarriageAnalysis(
    val spouseCharacteristics: SpouseCharacteristics,   // 配偶特征
    val spouseStarAnalysis: SpouseStarAnalysis,         // 配偶星
    val peachBlossomAnalysis: PeachBlossomAnalysis,     // 桃花运
    val marriagePalaceAnalysis: MarriagePalaceAnalysis, // 婚姻宫
    val stabilityAnalysis: StabilityAnalysis,           // 婚恋稳定性
    val bestMatchAnalysis: BestMatchAnalysis,           // 最佳婚配
    val criticalAgeAnalysis: CriticalAgeAnalysis,       // 关键年龄
    val relationshipAdvice: RelationshipAdvice          // 感情建议
)
