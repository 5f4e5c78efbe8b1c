package com.example.aiprophet.model

/**
 * 子女宫分析
 */
data class ChildrenAnalysis(
    val childrenStars: ChildrenStarsAnalysis,           // 子女宫星曜分析
    val palaceAnalysis: PalaceAnalysis,                // 宫位分析
    val quantityEstimate: QuantityEstimate,            // 数量估算
    val childrenCharacteristics: String,               // 子女特征
    val healthAnalysis: ChildrenHealthAnalysis,        // 健康分析
    val talentDevelopment: TalentDevelopment,          // 才华发展
    val educationGuidance: String,                     // 教育指导
    val parentChildRelationship: ParentChildRelationship, // 亲子关系
    val potentialChallenges: List<String>,             // 潜在挑战
    val futureTrends: List<FutureTrend>,              // 未来趋势
    val specialPatterns: List<String>,                // 特殊格局
    val healthWarnings: List<String>                   // 健康警示
)
