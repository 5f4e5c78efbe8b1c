/*
 * Immutable record of one social reading that nests ability, circle and strategy values with text
 * lists and a per-period guidance list.
 */
package com.example.aiprophet.model

data class SocialAnalysis(
    val socialAbility: SocialAbility,
    val relationshipPatterns: List<String>, // 人际关系模式
    val socialCircle: SocialCircle,
    val noblePeople: List<String>,         // 贵人分析
    val riskWarnings: List<String>,       // 风险提醒
    val strategy: SocialStrategy,         // 社交策略
    val fortuneGuidance: List<SocialCycle>// 运势指导
)
