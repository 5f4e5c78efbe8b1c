package com.example.aiprophet.model

/**
 * Only element is typed. Strength, status and the other fields are free-form strings, never
 * checked against a fixed set.
 */
data class ParentStarAnalysis(
    val starType: String,           // 印星类型
    val position: String,           // 所在位置
    val element: BaziElement,       // 五行属性
    val strength: String,           // 印星强度
    val status: String,             // 印星状态
    val characteristics: String,    // 在此位置的特质
    val palaceInfluence: String,    // 宫位影响
    val elementTraits: String,      // 五行特征
    val godInteraction: String,     // 与其他十神的互动
    val lifeStageImpact: String,    // 人生阶段影响
    val suggestions: String         // 建议
)
