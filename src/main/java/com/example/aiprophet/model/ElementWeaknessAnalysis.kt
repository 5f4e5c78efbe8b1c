package com.example.aiprophet.model

/**
 * 五行弱点分析结果
 */
data class ElementWeaknessAnalysis(
    val element: BaziElement,          // 五行元素
    val isFavorable: Boolean,          // 是否为喜用神
    val missingTraits: List<String>    // 缺失的性格特征
)
