package com.example.aiprophet.data

/**
 * 每日运势数据类
 */
data class DailyLuckSummary(
    val date: String,
    val lunarDate: String,
    val careerScore: Double,
    val loveScore: Double,
    val wealthScore: Double,
    val healthScore: Double,
    val advice: String,
    val luckyColor: String,
    val luckyDirection: String,
    val personalShenSha: List<PersonalShenShaItem> = emptyList()
)
