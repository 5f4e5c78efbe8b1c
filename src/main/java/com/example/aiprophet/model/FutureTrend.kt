package com.example.aiprophet.model

// 预测用数据类
data class FutureTrend(
    val period: String,     // 时间段描述
    val trend: String,      // 运势趋势
    val suggestions: String  // 建议事项
)
