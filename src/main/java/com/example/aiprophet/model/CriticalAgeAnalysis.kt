package com.example.aiprophet.model

// 关键年龄分析
data class CriticalAgeAnalysis(
    val periods: List<String>
)
