package com.example.aiprophet.model

/**
 * 父母分析综合结果：父星（财星）、母星（印星）与家庭关系
 */
data class ParentAnalysis(
    val fatherStarAnalysis: ParentStarAnalysis,  // 父星分析
    val motherStarAnalysis: ParentStarAnalysis,  // 母星分析
    val parentRelationship: String,              // 父母关系
    val familyBackground: String,                // 家庭背景
    val parentSupport: String,                   // 父母助力
    val specialPatterns: List<String>,           // 特殊格局
    val healthWarnings: List<String>,            // 健康关注
    val cycleGuidance: ParentCycleAnalysis       // 大运周期指引
)
