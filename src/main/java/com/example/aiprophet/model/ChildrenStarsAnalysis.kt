package com.example.aiprophet.model

/**
 * 子女宫星曜分析
 */
data class ChildrenStarsAnalysis(
    val sonStar: String,               // 儿子方星曜
    val sonStrength: String,           // 儿子星曜强弱
    val sonStatus: String,             // 儿子星曜状态
    val daughterStar: String,          // 女儿方星曜
    val daughterStrength: String,      // 女儿星曜强弱
    val daughterStatus: String         // 女儿星曜状态
)
