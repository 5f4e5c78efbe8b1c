/*
 * One period's social outlook, all plain strings; SocialAnalysis keeps a list of these as
 * guidance.
 */
package com.example.aiprophet.model

data class SocialCycle(
    val period: String,                 // 时间段
    val element: String,                // 对应五行
    val socialTrend: String,           // 社交运势趋势
    val keyOpportunities: String,       // 关键机会
    val warnings: String                // 注意事项
)
