package com.example.aiprophet.data

/**
 * 个人每日运势（完整版）
 */
data class EnhancedPersonalDailyLuck(
    val date: String,
    val lunarDate: String,
    val personalShenSha: List<PersonalShenShaItem>,
    val luckScore: Map<String, Double>,
    val luckAdvice: String,
    val luckyColor: String,
    val luckyDirection: String,
    val focusAreas: FocusAreas
)
